/*
 * Logs out on the server if possible, then cancels scheduled notifications, clears the stored
 * session and calls abrirLogin.
 */
package br.com.syvitra

import android.widget.Toast

import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.notificacoes.NotificacaoScheduler

internal suspend fun fazerLogoutCoroutine(authorization: String, activity: MainActivity) = with(activity) {
    try {
        RetrofitClient.api.logout(authorization)
    } catch (_: Exception) {
        // Se o backend estiver indisponível, limpamos a sessão localmente.
    } finally {
        // In finally, so cleanup also runs when the logout call throws.
        NotificacaoScheduler.cancelar(this)
        sessionManager.limparSessao()
        Toast.makeText(this, "Sessão encerrada", Toast.LENGTH_SHORT).show()
        abrirLogin()
    }
}
