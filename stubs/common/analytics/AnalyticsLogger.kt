// Stand-in for the analytics service: writes each event to the log.
package common.analytics

import di.createLogger

class AnalyticsLogger {
    fun logMorePageOpened(title: String) {
        createLogger().i("Analytics: more page opened: $title")
    }
}
