package com.alvavo.dailypay.bean.json

/**
 * 下载店铺    poster：海报图片  qrCode：收款码
 */
data class ResultDownloadBean(
    val qrCode: String,
    val poster: String,
    val qrCodeWithBg: String
)
