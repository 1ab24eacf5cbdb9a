/*
 * Holds a three-part version, printed as major.minor.patch.
 */
package app.auth.flow

data class Version(
    val major: Int,
    val minor: Int,
    val patch: Int
) {
    override fun toString() = "$major.$minor.$patch"
}
