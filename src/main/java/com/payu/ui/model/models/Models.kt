package com.payu.ui.model.models

/** A tooltip's content: a text, or an image resource. */
class ToolTipModel(val text: String? = null, val image: Int? = null)

/** A verification's answer: on success, "" for a phone number or the UPI holder's name. */
class VerificationResult(val status: Boolean, val result: String, val errorMessage: String?)
