/*
 * Stacks one instance of each of four state components (loading, processing, error, empty) in a
 * full-width column, so they can be viewed together with fixed sample text. Padding and spacing
 * come from the shared BichoManiaDimens values rather than literal dp.
 */
package br.com.syvitra.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import br.com.syvitra.ui.theme.BichoManiaDimens

/**
 * Held as a composable lambda value, so nothing renders until a composable caller invokes it.
 */
internal val stateComponentsSamples: @Composable () -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth().padding(BichoManiaDimens.espacoXL),
        verticalArrangement = Arrangement.spacedBy(BichoManiaDimens.espacoM),
        horizontalAlignment = Alignment.Start
    ) {
        BichoManiaLoadingState(mensagem = "Carregando apostas...")
        BichoManiaProcessingState(mensagem = "Processando pagamento...")
        // onTentarNovamente is an empty lambda, so the retry action appears but does nothing here.
        BichoManiaErrorState(
            mensagem = "Ocorreu um erro ao buscar os dados.",
            titulo = "Não foi possível carregar",
            onTentarNovamente = {},
        )
        // No retry callback is passed, unlike the error sample above.
        BichoManiaEmptyState(
            mensagem = "Quando houver dados disponíveis, eles aparecerão aqui.",
            titulo = "Nenhum resultado encontrado",
        )
    }
}
