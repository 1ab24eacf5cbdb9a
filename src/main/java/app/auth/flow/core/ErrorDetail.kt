package app.auth.flow.core

/**
 * Put on an ErrorCause constant: the code and message that its responses report.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class ErrorDetail(val code: Int, val value: String)
