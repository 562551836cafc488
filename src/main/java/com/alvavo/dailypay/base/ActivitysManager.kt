/*
 * Lazily created singleton that records activities in a companion Stack so they can be finished
 * together. BaseActivity adds each activity in onCreate and removes it in onDestroy. The stack
 * exists only after the first addActivity, and the methods using !! rely on that having happened.
 */
package com.alvavo.dailypay.base

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import com.alvavo.dailypay.act.MainActivity
import java.util.Stack

class ActivitysManager
private constructor() {


    fun addActivity(activity: Activity) {
        if (activityStack == null) {
            activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            // A null argument is ignored. If the stack was never created, the activity is still
            // finished.
            activityStack?.remove(activity)
            activity.finish()
        }
    }

    fun removeAllActivity() {
        if (activityStack!!.size <= 0)
            return ;
        activityStack!!.clear();
    }



    fun finishAllActivity() {
        //返回Stack中的个数(也就是activity的个数)
        val size = activityStack!!.size
        // Finishes activities in insertion order, oldest first, then empties the stack.
        for (i in 0 until size) {
            //判断activity不为空
            if (null != activityStack!![i]) {
                activityStack!![i].finish()
            }
        }
        activityStack!!.clear();
    }


    // Scans the whole stack and returns true if any recorded activity's component class name
    // equals the given class's name.
    fun isExsitMianActivity(activity : Class<MainActivity>) : Boolean{
        var res : Boolean = false
        for (ac in activityStack!!){
            val classNmae = ac.componentName
            if(classNmae.className == activity.name){
                res = true
            }
        }
        return  res
    }

    fun AppExit(context: Context) {
        try {
            // Finishes every recorded activity, then ends the process. An Exception thrown on the
            // way is caught and ignored.
            finishAllActivity()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.restartPackage(context.packageName)
            System.exit(0)
        } catch (e: Exception) {
        }
    }

    companion object {

        private var activityStack: Stack<Activity>? = null
        private var instance: ActivitysManager? = null


        /**
         * The instance is created on the first call and reused afterwards, with no locking.
         */
        fun getInstance(): ActivitysManager {
            if (instance == null) {
                instance = ActivitysManager()
            }
            return instance!!
        }
    }
}
