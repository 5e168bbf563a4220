package com.at.mi

/** The same as analytics.Analytics. */
typealias Analytics = analytics.Analytics
