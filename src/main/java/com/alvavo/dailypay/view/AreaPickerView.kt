/*
 * A bottom dialog for choosing a province, then a city, then a district from a tree of
 * ProvinceBean children. pIndex and cIndex track the chosen province and city. mark writes the
 * choice into each node's status flag, and showLevel refills the single list with the adapter for
 * the current level and updates the three header labels. A click either goes down one level or
 * calls finish, which reports the path, code and names and then closes the dialog.
 */
package com.alvavo.dailypay.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvavo.dailypay.R
import com.alvavo.dailypay.adapter.AreaAdapter
import com.alvavo.dailypay.adapter.CityAdapter
import com.alvavo.dailypay.adapter.ProvinceAdapter
import com.alvavo.dailypay.bean.json.ProvinceBean

/**
 * 省/市/区选择弹框：先选省，再选市，再选区；某级没有下级时就在该级选完。
 * 选完回调各级下标、最末一级的区域代码和连起来的名称（与 AdressPramUtil 的格式相同）。
 */
class AreaPickerView(context: Context, themeResId: Int, private val provinces: List<ProvinceBean>) :
    Dialog(context, themeResId) {
    private var callback: AreaPickerViewCallback? = null
    private val provinceAdapter = ProvinceAdapter(R.layout.item_area_picker)
    private val cityAdapter = CityAdapter(R.layout.item_area_picker)
    private val areaAdapter = AreaAdapter(R.layout.item_area_picker)
    /**
     * -1 means no province is chosen yet; showLevel then finds no province and shows "请选择".
     */
    private var pIndex = -1
    private var cIndex = -1
    private val recyclerView: RecyclerView
    private val tvProvince: TextView
    private val tvCity: TextView
    private val tvArea: TextView

    init {
        setContentView(R.layout.dialog_area_picker)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        recyclerView = findViewById(R.id.recyclerview)
        tvProvince = findViewById(R.id.tv_province)
        tvCity = findViewById(R.id.tv_city)
        tvArea = findViewById(R.id.tv_area)
        recyclerView.layoutManager = LinearLayoutManager(context)
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        // 点已选的省/市回到那一级重选
        tvProvince.setOnClickListener { showLevel(0) }
        // The city level is reachable only after a province is chosen.
        tvCity.setOnClickListener { if (pIndex >= 0) showLevel(1) }

        provinceAdapter.setOnItemClickListener { _, _, position ->
            pIndex = position
            cIndex = -1
            // Choosing a new province clears any earlier city and district marks before the next
            // level is shown.
            mark(-1)
            val cities = provinces[position].children
            if (cities.isNullOrEmpty()) finish(intArrayOf(position)) else showLevel(1)
        }
        cityAdapter.setOnItemClickListener { _, _, position ->
            cIndex = position
            mark(-1)
            // A city list is shown only for a province with children, so children!! is not null
            // here.
            val areas = provinces[pIndex].children!![position].children
            if (areas.isNullOrEmpty()) finish(intArrayOf(pIndex, position)) else showLevel(2)
        }
        areaAdapter.setOnItemClickListener { _, _, position ->
            finish(intArrayOf(pIndex, cIndex, position))
        }
        showLevel(0)
    }

    fun setAreaPickerViewCallback(callback: AreaPickerViewCallback) {
        this.callback = callback
    }

    /** 恢复上次选中的各级下标（null 则从省开始选） */
    fun setSelect(value: IntArray?) {
        pIndex = value?.getOrNull(0) ?: -1
        cIndex = value?.getOrNull(1) ?: -1
        mark(value?.getOrNull(2) ?: -1)
        // The deepest level given is shown: [2, 5, 0] has size 3 and opens the district list,
        // while [2] reopens the province list.
        showLevel(if (value == null || value.isEmpty()) 0 else value.size - 1)
    }

    /** 按 pIndex、cIndex 和区下标 area 设置各级的选中标记 */
    private fun mark(area: Int) {
        // Only the chosen path keeps status true; every other node at every level is set to false.
        provinces.forEachIndexed { i, p ->
            p.status = i == pIndex
            p.children?.forEachIndexed { j, c ->
                c.status = p.status && j == cIndex
                c.children?.forEachIndexed { k, a -> a.status = c.status && k == area }
            }
        }
    }

    /** level 0 省，1 市，2 区 */
    private fun showLevel(level: Int) {
        val province = provinces.getOrNull(pIndex)
        val city = province?.children?.getOrNull(cIndex)
        // The district label comes from the status flag, because no field keeps the district
        // index.
        val area = city?.children?.firstOrNull { it.status }
        tvProvince.text = province?.areaName ?: "请选择"
        tvCity.text = if (level < 1) "" else city?.areaName ?: "请选择"
        tvArea.text = if (level < 2) "" else area?.areaName ?: "请选择"
        // Level 1 or 2 with no chosen parent passes null to setList.
        when (level) {
            0 -> {
                provinceAdapter.setList(provinces)
                recyclerView.adapter = provinceAdapter
            }
            1 -> {
                cityAdapter.setList(province?.children)
                recyclerView.adapter = cityAdapter
            }
            else -> {
                areaAdapter.setList(city?.children)
                recyclerView.adapter = areaAdapter
            }
        }
    }

    private fun finish(ids: IntArray) {
        // The final choice is marked through setSelect, so reopening the dialog shows it.
        setSelect(ids)
        val province = provinces[ids[0]]
        val city = if (ids.size > 1) province.children!![ids[1]] else null
        val area = if (ids.size > 2) city!!.children!![ids[2]] else null
        // The code of the deepest chosen level is used: a province with no cities reports its own
        // code.
        val regionCode = area?.areaCode ?: city?.areaCode ?: province.areaCode
        // Names are joined with no separator, for example province + city + district.
        val names = province.areaName + (city?.areaName ?: "") + (area?.areaName ?: "")
        callback?.callback(ids, regionCode, names)
        dismiss()
    }

    interface AreaPickerViewCallback {
        fun callback(iDs: IntArray, regionCode: String, names: String)
    }
}
