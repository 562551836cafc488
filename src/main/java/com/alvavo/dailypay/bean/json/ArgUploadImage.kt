/*
 * Holds an image upload request; all three string fields start as null.
 */
package com.alvavo.dailypay.bean.json

class ArgUploadImage {
    var base64_img: String? = null
    var img_type: String? = null
    var merchant_id: String? = null
}
