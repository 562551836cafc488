package com.alvavo.dailypay.bean.json

class ArgEditMember {
    var UserId: String? = null
    var UserName: String? = null
    var Name: String? = null
    /**
     * id is a non-null Int starting at 0, while every other field starts null.
     */
    var id = 0
    var Phone: String? = null
    var Gender: String? = null
    var Province: String? = null
    var City: String? = null
    var Address: String? = null
    var Email: String? = null
    var Birthday: String? = null
    var Remark: String? = null
    var CardNo: String? = null
}
