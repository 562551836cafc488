/*
 * Holds the image URL returned after an upload; null when absent.
 */
package com.alvavo.dailypay.bean.json

class ResultUploadImage {
    var img_url: String? = null
}
