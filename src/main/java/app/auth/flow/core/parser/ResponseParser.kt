package app.auth.flow.core.parser

/**
 * Turns a response body into T, throwing when the text doesn't hold one.
 */
interface ResponseParser<T> {
    fun parse(str: String): T
}
