/*
 * Keeps the login screen's fixed Compose pieces as lambdas stored once in a single object, so
 * every call site reuses the same instance. Label and button texts use shared typography. The
 * preview values compose LoginScreen inside a full-size Surface with the theme background.
 */
package br.com.syvitra

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier

import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaTypography

internal object ComposableSingletonsLoginActivityKt {
    internal val rotuloEmail: @Composable () -> Unit = {
        Text(
            text = "Email",
            style = BichoManiaTypography.label
        )
    }

    internal val rotuloSenha: @Composable () -> Unit = {
        Text(
            text = "Senha",
            style = BichoManiaTypography.label
        )
    }

    /**
     * The RowScope receiver lets this value and textoBotaoRegistrar be passed where row-scoped
     * content is expected.
     */
    internal val textoBotaoEsqueciSenha: @Composable RowScope.() -> Unit = {
        Text(text = "Esqueci a senha !!!")
    }

    /**
     * previewLoginConteudo is declared further down, but it is read only when this body runs. By
     * then the whole object has been initialized, so Surface gets the assigned lambda and not null.
     */
    internal val previewLogin: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            content = previewLoginConteudo
        )
    }

    internal val textoBotaoRegistrar: @Composable RowScope.() -> Unit = {
        Text(text = "Não tem conta? Registre-se")
    }

    internal val previewTopBar: @Composable () -> Unit = {
        BichoManiaTopBar("")
    }

    /**
     * Fixed sample arguments; the callback ignores both of its parameters and returns null on
     * every call.
     */
    internal val previewLoginConteudo: @Composable () -> Unit = {
        LoginScreen("1.0.1", false) { _, _ -> null }
    }
}
