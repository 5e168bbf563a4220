package app.timing

/** A point in time: [milliseconds] counted from [origin] (epoch milliseconds). */
class Timestamp(val origin: Long, val milliseconds: Long)
