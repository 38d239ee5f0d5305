package br.com.syvitra

import androidx.compose.runtime.Composable

object ComposableSingletonsPerfilActivity {
    /**
     * Fixed data and empty callbacks, so invoking this never saves, navigates or logs out.
     */
    internal val lambda1735945160: @Composable () -> Unit = {
        PerfilScreen(
            userName = "Ana Souza",
            email = "ana.souza@mail.example",
            participacoes = 15,
            vitorias = 3,
            onVoltar = {},
            onSalvar = {},
            onTrocarSenha = {},
            onLogout = {},
        )
    }
}
