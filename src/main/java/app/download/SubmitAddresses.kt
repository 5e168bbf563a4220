package app.download

import app.download.ApiUrls.Setting

/** The pages and the address of music submissions: settings, on the base address unless set. */
val TERMS_OF_SERVICE = Setting { ApiUrls.setting("terms_of_service_url", "${baseUrl()}/artist-upload-terms.html") }
val TERMS_OF_USE = Setting { ApiUrls.setting("terms_of_use_url", "${baseUrl()}/terms-of-use.html") }
val OFFICIAL_EMAIL_ADDRESS = Setting { ApiUrls.setting("submit_email") }

/** The site the legal pages are on. */
fun baseUrl() = ApiUrls.baseUrl()
