package br.com.syvitra

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import br.com.syvitra.ui.theme.BichoManiaTypography

/**
 * Holds lambdas that capture no state, so each is built once and the same instance is reused
 * wherever it is referenced.
 */
object ComposableSingletonsResetPasswordActivityKt {
    internal val `lambda$-820084503`: @Composable () -> Unit = {
        Text("Email", style = BichoManiaTypography.label)
    }

    internal val `lambda$1449999072`: @Composable () -> Unit = {
        Text("Código de verificação", style = BichoManiaTypography.label)
    }

    internal val `lambda$-414217759`: @Composable () -> Unit = {
        Text("Nova senha", style = BichoManiaTypography.label)
    }

    internal val `lambda$2016532706`: @Composable () -> Unit = {
        Text("Confirmar nova senha", style = BichoManiaTypography.label)
    }

    /**
     * The RowScope receiver lets this fill a row-content slot; unlike the field labels, this text
     * keeps the default style.
     */
    internal val `lambda$-367044532`: @Composable RowScope.() -> Unit = {
        Text("Voltar")
    }

    // Preview content: the reset action always succeeds and navigation does nothing
    internal val `lambda$-413584576`: @Composable () -> Unit = {
        ResetPasswordScreen(
            "teste@app.example",
            remember<suspend (String, String, String) -> String?> { { _, _, _ -> null } },
            remember { {} },
        )
    }
}
