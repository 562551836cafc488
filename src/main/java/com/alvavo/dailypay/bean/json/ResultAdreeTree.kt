/*
 * Province list as its own class. Every override only delegates to ArrayList, so it behaves
 * exactly like a plain ArrayList.
 */
package com.alvavo.dailypay.bean.json

class ResultAdreeTree :ArrayList<ProvinceBean>(){
    /**
     * Matches by data-class equals, so children and status must match as well.
     */
    override fun contains(element: ProvinceBean): Boolean {
        return super.contains(element)
    }
    override val size: Int
        get() = super.size
    override fun indexOf(element: ProvinceBean): Int {
        return super.indexOf(element)
    }
    override fun lastIndexOf(element: ProvinceBean): Int {
        return super.lastIndexOf(element)
    }
    override fun remove(element: ProvinceBean): Boolean {
        return super.remove(element)
    }
    override fun removeAt(index: Int): ProvinceBean {
        return super.removeAt(index)
    }

}
