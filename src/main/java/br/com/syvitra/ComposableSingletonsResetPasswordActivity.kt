/*
 * Holds the reset-password screen's composable pieces as object fields, so each lambda is created
 * once and shared. The pieces are four field labels styled with BichoManiaTypography.label, a
 * back-button text, and a preview that renders ResetPasswordScreen with stubbed callbacks.
 */
package br.com.syvitra

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import br.com.syvitra.ui.theme.BichoManiaTypography

object ComposableSingletonsResetPasswordActivityKt {
    internal val rotuloEmail: @Composable () -> Unit = {
        Text("Email", style = BichoManiaTypography.label)
    }

    internal val rotuloCodigo: @Composable () -> Unit = {
        Text("Código de verificação", style = BichoManiaTypography.label)
    }

    internal val rotuloNovaSenha: @Composable () -> Unit = {
        Text("Nova senha", style = BichoManiaTypography.label)
    }

    internal val rotuloConfirmarNovaSenha: @Composable () -> Unit = {
        Text("Confirmar nova senha", style = BichoManiaTypography.label)
    }

    /**
     * The RowScope receiver lets this lambda be passed to a row-scoped content slot, such as a
     * Material3 Button's content, which takes no-receiver lambdas poorly.
     */
    internal val textoBotaoVoltar: @Composable RowScope.() -> Unit = {
        Text("Voltar")
    }

    // Preview content: the reset action always succeeds and navigation does nothing
    internal val previewResetPassword: @Composable () -> Unit = {
        ResetPasswordScreen(
            "teste@app.example",
            remember<suspend (String, String, String) -> String?> { { _, _, _ -> null } },
            remember { {} },
        )
    }
}
