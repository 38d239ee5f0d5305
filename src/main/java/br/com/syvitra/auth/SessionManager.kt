/*
 * Keeps the login session in a private SharedPreferences file and reads it back, with an empty
 * string or 0 when a value is absent. salvarSessao writes every field and a logged-in flag in one
 * asynchronous batch. estaLogado needs both that flag and a non-blank token. limparSessao makes
 * every getter return its default again.
 */
package br.com.syvitra.auth

import android.content.Context

class SessionManager(context: Context) {

    private val prefs = context.getSharedPreferences(
        "bichomania",
        Context.MODE_PRIVATE
    )

    fun salvarSessao(
        usuarioId: Int,
        nome: String?,
        email: String?,
        token: String?
    ) {
        // The inner apply() is the Editor's, so all five puts are written together in the
        // background.
        prefs.edit().apply {
            putInt("usuarioId", usuarioId)
            putString("nome", nome)
            putString("email", email)
            putString("token", token)
            putBoolean("logado", true)
            apply()
        }
    }

    fun getToken(): String {
        // The elvis fallback means callers always get a String, never null.
        return prefs.getString("token", "") ?: ""
    }

    fun getAuthorization(): String {
        val token = getToken()

        // A blank token gives "" rather than a bare "Bearer ". For example, token "abc" yields
        // "Bearer abc".
        return if (token.isNotBlank()) {
            "Bearer $token"
        } else {
            ""
        }
    }

    fun getUsuarioId(): Int {
        return prefs.getInt("usuarioId", 0)
    }

    fun getNome(): String {
        return prefs.getString("nome", "") ?: ""
    }

    fun getEmail(): String {
        return prefs.getString("email", "") ?: ""
    }

    fun estaLogado(): Boolean {
        // A session saved with a null or blank token counts as logged out even though logado is
        // true.
        return prefs.getBoolean("logado", false) && getToken().isNotBlank()
    }

    fun limparSessao() {
        prefs.edit().clear().apply()
    }
}
