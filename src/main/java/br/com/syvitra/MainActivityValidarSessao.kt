/*
 * Checks the session with the me endpoint and picks the next step from the outcome: success calls
 * carregarExtracoes, 401 or 403 clears the session and calls abrirLogin, and other error codes or
 * exceptions call abrirTelaPrincipal with the stored name and an empty list.
 */
package br.com.syvitra

import android.widget.Toast

import br.com.syvitra.api.RetrofitClient

internal suspend fun validarSessaoCoroutine(authorization: String, activity: MainActivity) = with(activity) {
    try {
        val response = RetrofitClient.api.me(authorization)

        if (response.isSuccessful) {
            // A null or blank name from the server falls back to the stored one.
            val nome = response.body()?.nome?.takeIf { it.isNotBlank() }
                ?: sessionManager.getNome()

            carregarExtracoes(nome)
        } else if (response.code() == 401 || response.code() == 403) {
            sessionManager.limparSessao()
            Toast.makeText(this, "Sua sessão expirou. Entre novamente.", Toast.LENGTH_LONG).show()
            abrirLogin()
        } else {
            Toast.makeText(this, "Não foi possível validar a sessão agora.", Toast.LENGTH_LONG).show()
            abrirTelaPrincipal(sessionManager.getNome(), emptyList())
        }
    } catch (_: Exception) {
        Toast.makeText(this, "Não foi possível conectar ao servidor.", Toast.LENGTH_LONG).show()
        abrirTelaPrincipal(sessionManager.getNome(), emptyList())
    }
}
