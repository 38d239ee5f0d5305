/*
 * Groups composable lambdas for the reminder screen: a RemindScreen render with stub callbacks, an
 * email field label and button text.
 */
package br.com.syvitra

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.syvitra.ui.theme.BichoManiaTypography

object ComposableSingletonsRemindActivity {
    /**
     * The send callback ignores the email it receives and returns null.
     */
    internal val previewRemind: @Composable () -> Unit = {
        RemindScreen(
            onEnviar = { email -> null },
            onVoltar = {},
        )
    }

    internal val rotuloEmail: @Composable () -> Unit = {
        Text(
            text = "Email",
            style = BichoManiaTypography.label,
        )
    }

    internal val textoBotaoVoltarLogin: @Composable RowScope.() -> Unit = {
        Text(
            text = "Voltar para o login",
        )
    }
}
