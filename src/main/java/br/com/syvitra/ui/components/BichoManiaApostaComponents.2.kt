package br.com.syvitra.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.syvitra.ui.theme.BichoManiaTypography

/**
 * Fixed sample data only. Every callback is a no-op, so taps never change the selection, quantity,
 * multiplier or value shown.
 */
val bichoManiaApostaComponentsLambda: @Composable () -> Unit = {
	Column(
		modifier = Modifier
			.fillMaxWidth()
			.padding(14.dp),
		verticalArrangement = Arrangement.spacedBy(12.dp),
		horizontalAlignment = Alignment.Start,
	) {
		BichoManiaApostaExtracaoCard(
			titulo = "LOTECE 19:00 - CE",
			data = "28/08/2026 às 18:50",
			qtdAnimais = 3,
		)

		// Each card gets weight(1f), so the three split the row width equally after the 6.dp gaps.
		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.spacedBy(6.dp),
			verticalAlignment = Alignment.Top,
		) {
			BichoManiaTipoApostaCard(
				label = "Normal",
				icon = Icons.Default.Casino,
				selected = true,
				modifier = Modifier.weight(1f),
				onSelect = {},
			)
			BichoManiaTipoApostaCard(
				label = "Casa",
				icon = Icons.Default.Casino,
				selected = false,
				modifier = Modifier.weight(1f),
				onSelect = {},
			)
			BichoManiaTipoApostaCard(
				label = "Invertida",
				icon = Icons.Default.Casino,
				selected = false,
				modifier = Modifier.weight(1f),
				onSelect = {},
			)
		}

		// The value is passed as preformatted text with a comma decimal separator, not as a
		// number.
		BichoManiaApostaValoresSection(
			dividirValor = false,
			quantidade = 1,
			multiplicador = 10,
			valor = "10,00",
			tipoBichos = true,
			showMultiplicador = true,
			onDividirValorChange = {},
			onQuantidadeChange = {},
			onMultiplicadorChange = {},
			onValorChange = {},
		)

		Text(
			text = "Exemplo Grupo / Terno",
			style = BichoManiaTypography.subtitulo,
		)

		// This second section uses dividirValor true and showMultiplicador false, under the
		// heading above it.
		BichoManiaApostaValoresSection(
			dividirValor = true,
			quantidade = 1,
			multiplicador = 5,
			valor = "20,00",
			tipoBichos = true,
			showMultiplicador = false,
			onDividirValorChange = {},
			onQuantidadeChange = {},
			onMultiplicadorChange = {},
			onValorChange = {},
		)
	}
}
