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
    internal val lambda_1115743359: @Composable () -> Unit = {
        Text(
            text = "Email",
            style = BichoManiaTypography.label
        )
    }

    internal val lambda_758717526: @Composable () -> Unit = {
        Text(
            text = "Senha",
            style = BichoManiaTypography.label
        )
    }

    internal val lambda1284471207: @Composable RowScope.() -> Unit = {
        Text(text = "Esqueci a senha !!!")
    }

    /**
     * lambda433244453 is declared further down, but it is read only when this body runs. By then
     * the whole object has been initialized, so Surface gets the assigned lambda and not null.
     */
    internal val lambda_1101250528: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
            content = lambda433244453
        )
    }

    internal val lambda_1216410434: @Composable RowScope.() -> Unit = {
        Text(text = "Não tem conta? Registre-se")
    }

    internal val lambda1126032843: @Composable () -> Unit = {
        BichoManiaTopBar("")
    }

    /**
     * Fixed arguments: the callback ignores both of its parameters and always returns null.
     */
    internal val lambda433244453: @Composable () -> Unit = {
        LoginScreen("1.0.1", false) { _, _ -> null }
    }
}
