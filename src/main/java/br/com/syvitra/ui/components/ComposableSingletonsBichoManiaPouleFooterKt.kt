package br.com.syvitra.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Preview samples stacked 18.dp apart. Every callback is an empty lambda, so taps in these samples
 * change nothing.
 */
internal val pouleFooterSamples: @Composable () -> Unit = {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(18.dp), horizontalAlignment = Alignment.Start) {
        // Active poulé with three bets. The add, close and new-type handlers are all passed.
        BichoManiaPouleFooter(
            possuiAposta = true,
            poule = "000123",
            totalAposta = 35.0,
            quantidadeItens = 3,
            formularioValido = true,
            onAdicionarOuSalvar = {},
            onEncerrarPoule = {},
            onNovoTipo = {},
        )
        // A single bet with mostrarNovoTipo set. Only the add handler is passed here, unlike the
        // sample above.
        BichoManiaPouleFooter(
            possuiAposta = true,
            poule = "000123",
            totalAposta = 20.0,
            quantidadeItens = 1,
            mostrarNovoTipo = true,
            formularioValido = true,
            onAdicionarOuSalvar = {},
        )
        // Empty poulé.
        BichoManiaPouleFooter(
            possuiAposta = false,
            poule = "",
            totalAposta = 0.0,
            formularioValido = false,
            onAdicionarOuSalvar = {},
        )
    }
}
