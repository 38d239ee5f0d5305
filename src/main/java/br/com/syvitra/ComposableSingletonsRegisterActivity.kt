/*
 * Groups reusable composable lambdas: one renders RegisterScreen with stub callbacks, and the rest
 * are text slots for field labels and a button.
 */
package br.com.syvitra

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.syvitra.ui.theme.BichoManiaTypography

object ComposableSingletonsRegisterActivity {
    /**
     * The registration callback ignores its three arguments and returns null, and the back
     * callback does nothing.
     */
    internal val previewRegister: @Composable () -> Unit = {
        RegisterScreen(
            onRegistrar = { _, _, _ -> null },
            onVoltar = {},
        )
    }

    /**
     * All four field labels use the same label typography, so changing that style changes every
     * label.
     */
    internal val rotuloNome: @Composable () -> Unit = {
        Text(
            text = "Nome",
            style = BichoManiaTypography.label,
        )
    }

    internal val rotuloEmail: @Composable () -> Unit = {
        Text(
            text = "Email",
            style = BichoManiaTypography.label,
        )
    }

    internal val rotuloSenha: @Composable () -> Unit = {
        Text(
            text = "Senha",
            style = BichoManiaTypography.label,
        )
    }

    internal val rotuloConfirmarSenha: @Composable () -> Unit = {
        Text(
            text = "Confirmar senha",
            style = BichoManiaTypography.label,
        )
    }

    /**
     * Its RowScope receiver lets it run only inside a row scope, and it keeps the default text
     * style.
     */
    internal val textoBotaoJaTenhoConta: @Composable RowScope.() -> Unit = {
        Text(
            text = "Já tenho uma conta",
        )
    }
}
