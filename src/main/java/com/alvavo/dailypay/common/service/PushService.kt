package com.alvavo.dailypay.common.service

import cn.jpush.android.service.JCommonService

/**
 * 自定义
 */
class PushService : JCommonService()
