/*
 * Holds one composable lambda in a singleton object, so the profile screen can be rendered with
 * sample values outside its normal flow.
 */
package br.com.syvitra

import androidx.compose.runtime.Composable

object ComposableSingletonsPerfilActivity {
    /**
     * Fixed data and empty callbacks, so invoking this never navigates.
     */
    internal val previewPerfil: @Composable () -> Unit = {
        PerfilScreen(
            nome = "Ana Souza",
            email = "ana.souza@mail.example",
            usuarioId = 15,
            notificacoesNaoLidas = 3,
            onVoltar = {},
            onApostas = {},
            onFavoritos = {},
            onNotificacoes = {},
        )
    }
}
