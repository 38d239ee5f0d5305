/*
 * Builds the input pieces of a bet screen: a header card for a draw with an item-count badge,
 * selectable bet-type cards, ordinal prize dropdowns, a value field that filters keystrokes, and a
 * section that arranges the checkbox, prize pickers and value field together. These components
 * hold no bet data. The caller passes each value in and receives every change through a callback,
 * and it must write that change back before the screen updates. The only internal state is the
 * open or closed flag of each prize dropdown. The interactive preview wires all of this to
 * remembered state, and the second preview shows fixed samples.
 */
package br.com.syvitra.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cached
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.BichoManiaTypography
import br.com.syvitra.ui.theme.BichoManiaTheme

/**
 * Displays nomeExtracao and dataHoraExtracao exactly as passed, with no formatting or parsing. The
 * trailing count badge is drawn only for a positive quantidadeItens.
 */
@Composable
fun BichoManiaApostaExtracaoCard(
    nomeExtracao: String,
    dataHoraExtracao: String,
    quantidadeItens: Int,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.verdeMuitoClaro)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 23dp icon sits in a 40dp white circle, which leaves a ring of about 8.5dp on
            // each side.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(BichoManiaColors.branco, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription makes the icon decorative, so accessibility services
                // skip it.
                Icon(
                    imageVector = Icons.Default.Casino,
                    contentDescription = null,
                    tint = BichoManiaColors.verdeSecundario,
                    modifier = Modifier.size(23.dp)
                )
            }

            // weight(1f) lets the text column take all the width the icon and badge leave over,
            // which pushes the badge to the right edge.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 10.dp)
            ) {
                Text(
                    text = nomeExtracao,
                    color = BichoManiaColors.verdePrincipal,
                    style = BichoManiaTypography.subtitulo
                )
                Text(
                    text = dataHoraExtracao,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.SemiBold,
                    style = BichoManiaTypography.corpoPequeno
                )
            }

            // For example, 2 shows a "2" badge, while 0 or any negative count shows no badge at
            // all.
            if (quantidadeItens > 0) {
                Surface(
                    shape = CircleShape,
                    color = BichoManiaColors.verdeSecundario
                ) {
                    Text(
                        text = quantidadeItens.toString(),
                        color = BichoManiaColors.branco,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(horizontal = 9.dp, vertical = 5.dp)
                    )
                }
            }
        }
    }
}

/**
 * A fixed-height bet-type tile whose look depends only on selecionado. Tapping it runs onClick and
 * nothing else, so the tile appears selected only after the caller changes the flag it passes in.
 * Selected tiles get a border, a light green fill, green text and icon, and a check mark below.
 */
@Composable
fun BichoManiaTipoApostaCard(
    titulo: String,
    icone: ImageVector,
    selecionado: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // clickable comes before the conditional border in the chain, and the whole 68dp card area
    // responds to taps.
    Card(
        modifier = modifier
            .height(68.dp)
            .clickable { onClick() }
            .then(
                if (selecionado) {
                    // The border uses the same BichoManiaShapes.medio as the card, so the outline
                    // follows its rounded corners.
                    Modifier.border(
                        width = 1.5.dp,
                        color = BichoManiaColors.verdeSecundario,
                        shape = BichoManiaShapes.medio
                    )
                } else {
                    // The bare Modifier adds nothing to the chain, so unselected cards have no
                    // border.
                    Modifier
                }
            ),
        shape = BichoManiaShapes.medio,
        colors = CardDefaults.cardColors(
            containerColor = if (selecionado) {
                BichoManiaColors.verdeMuitoClaro
            } else {
                BichoManiaColors.branco
            }
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = icone,
                    contentDescription = titulo,
                    tint = if (selecionado) {
                        BichoManiaColors.verdeSecundario
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                    modifier = Modifier.size(20.dp)
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = titulo,
                    color = if (selecionado) {
                        BichoManiaColors.verdeSecundario
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
                    fontWeight = if (selecionado) FontWeight.ExtraBold else FontWeight.Bold,
                    style = BichoManiaTypography.label
                )
            }
            // The check mark adds 2dp of space and a 14dp icon below the label row. It stays
            // inside the fixed 68dp height because the column centers its content vertically.
            if (selecionado) {
                Spacer(modifier = Modifier.height(2.dp))
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    tint = BichoManiaColors.verdeSecundario,
                    modifier = Modifier.size(14.dp)
                )
            }
        }
    }
}

/**
 * A read-only field that shows valor followed by the ordinal sign, with a dropdown that offers one
 * item per number in intervalo. valor is not checked against intervalo, so a value outside the
 * range still displays. The only state kept here is whether the menu is open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BichoManiaSeletorPremio(
    titulo: String,
    valor: Int,
    modifier: Modifier = Modifier,
    intervalo: IntRange = 1..10,
    onValorAlterado: (Int) -> Unit
) {
    // remember keeps the open flag across recompositions, and each selector instance holds its own
    // flag.
    var expanded by remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
        modifier = modifier
    ) {
        // The field is readOnly and ignores edits, so the dropdown is the only way to change the
        // value.
        OutlinedTextField(
            value = "$valor\u00ba",
            onValueChange = {},
            modifier = Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true)
                .fillMaxWidth(),
            readOnly = true,
            textStyle = BichoManiaTypography.subtitulo.copy(
                color = MaterialTheme.colorScheme.onSurface
            ),
            label = {
                Text(
                    text = titulo,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = BichoManiaTypography.label
                )
            },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
            },
            singleLine = true
        )

        // Tapping outside the menu closes it and leaves the value unchanged.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // With the default 1..10 the menu lists ten items, from 1º to 10º. An empty range
            // gives a menu with no items.
            for (opcao in intervalo) {
                DropdownMenuItem(
                    text = {
                        Text(
                            text = "$opcao\u00ba",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold,
                            style = BichoManiaTypography.corpo
                        )
                    },
                    onClick = {
                        onValorAlterado(opcao)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * A single-line money field that opens a decimal keyboard and rejects any edit containing a
 * character other than a digit, comma or dot. It does not parse the number or decide whether it is
 * valid. The caller does that and reports the result through isError.
 */
@Composable
fun BichoManiaCampoValorAposta(
    valor: String,
    isError: Boolean,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit
) {
    OutlinedTextField(
        value = valor,
        onValueChange = { novoValor ->
            val aceitaCaracter = novoValor.all { caractere ->
                caractere.isDigit() || caractere == ',' || caractere == '.'
            }
            if (aceitaCaracter) {
                // A rejected edit never reaches the caller, so the field keeps showing the
                // previous valor.
                onValueChange(novoValor)
            }
        },
        modifier = modifier,
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            color = BichoManiaColors.verdePrincipal,
            fontSize = 19.sp,
            fontWeight = FontWeight.ExtraBold
        ),
        label = {
            Text(
                text = "Valor",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = BichoManiaTypography.label
            )
        },
        placeholder = {
            Text(
                text = "0,00",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = BichoManiaTypography.corpoPequeno
            )
        },
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Payments,
                contentDescription = null,
                tint = BichoManiaColors.verdeSecundario,
                modifier = Modifier.size(19.dp)
            )
        },
        isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true
    )
}

/**
 * Lays out a "divide value" checkbox above either a row of two prize selectors and the value
 * field, or the value field alone. Every value comes from the caller, and every change goes back
 * out through the matching callback.
 */
@Composable
fun BichoManiaApostaValoresSection(
    dividirValor: Boolean,
    premioDo: Int,
    premioAo: Int,
    valorTexto: String,
    valorValido: Boolean,
    modifier: Modifier = Modifier,
    mostrarPremios: Boolean = true,
    onDividirValorChange: (Boolean) -> Unit,
    onPremioDoChange: (Int) -> Unit,
    onPremioAoChange: (Int) -> Unit,
    onValorChange: (String) -> Unit
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The checkbox reports the toggled state straight to onDividirValorChange and shows a
            // new state only once dividirValor comes back changed.
            Checkbox(
                checked = dividirValor,
                onCheckedChange = onDividirValorChange
            )
            Text(
                text = "Dividir valor pelo jogo",
                color = MaterialTheme.colorScheme.onBackground,
                style = BichoManiaTypography.label
            )
        }

        // When mostrarPremios is false, premioDo and premioAo are not shown and their callbacks
        // are never called.
        if (mostrarPremios) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weights of 0.75, 0.75 and 1.5 add up to 3. After the two 7dp gaps, each selector
                // gets a quarter of the remaining width and the value field gets half. The two
                // selectors are independent, so nothing here keeps Do at or below Ao.
                BichoManiaSeletorPremio(
                    titulo = "Do",
                    valor = premioDo,
                    modifier = Modifier.weight(0.75f),
                    onValorAlterado = onPremioDoChange
                )
                BichoManiaSeletorPremio(
                    titulo = "Ao",
                    valor = premioAo,
                    modifier = Modifier.weight(0.75f),
                    onValorAlterado = onPremioAoChange
                )
                // An error shows only for text that is not blank and has been judged invalid. An
                // empty field never shows an error, even when valorValido is false.
                BichoManiaCampoValorAposta(
                    valor = valorTexto,
                    isError = valorTexto.isNotBlank() && !valorValido,
                    modifier = Modifier.weight(1.5f),
                    onValueChange = onValorChange
                )
            }
        } else {
            // This uses the same error rule as the row layout, but the field spans the full width.
            BichoManiaCampoValorAposta(
                valor = valorTexto,
                isError = valorTexto.isNotBlank() && !valorValido,
                modifier = Modifier.fillMaxWidth(),
                onValueChange = onValorChange
            )
        }
    }
}

/**
 * rotulo holds the label text shown for each bet type, with a space in "Milhar Combinada".
 */
enum class BichoManiaTipoAposta(val rotulo: String) {
    Dezena("Dezena"), Centena("Centena"), MilharCombinada("Milhar Combinada")
}

/**
 * An interactive preview in which taps change remembered state, so selection, prizes and value
 * respond as they would on a real screen.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF4F8F5)
@Composable
fun BichoManiaApostaComponentsMasterPreview() {
    BichoManiaTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The count of 2 is positive, so the card shows its badge.
            BichoManiaApostaExtracaoCard(
                nomeExtracao = "PT RIO",
                dataHoraExtracao = "08/07/2026 14:20",
                quantidadeItens = 2
            )

            // The state starts with Centena selected, prizes 1º to 5º and the value "5,00".
            // remember keeps each value across the recompositions that the callbacks trigger.
            var apostaSelecionada by remember { mutableStateOf(BichoManiaTipoAposta.Centena) }
            var dividirValor by remember { mutableStateOf(false) }
            var premioDo by remember { mutableIntStateOf(1) }
            var premioAo by remember { mutableIntStateOf(5) }
            var valor by remember { mutableStateOf("5,00") }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each tile compares its own constant with apostaSelecionada, so only one tile is
                // selected at a time, and a tap moves the selection to that tile.
                BichoManiaTipoApostaCard(
                    titulo = BichoManiaTipoAposta.Dezena.rotulo,
                    icone = Icons.Default.MoreHoriz,
                    selecionado = apostaSelecionada == BichoManiaTipoAposta.Dezena,
                    modifier = Modifier.weight(1f),
                    onClick = { apostaSelecionada = BichoManiaTipoAposta.Dezena }
                )
                BichoManiaTipoApostaCard(
                    titulo = BichoManiaTipoAposta.Centena.rotulo,
                    icone = Icons.Default.GridView,
                    selecionado = apostaSelecionada == BichoManiaTipoAposta.Centena,
                    modifier = Modifier.weight(1f),
                    onClick = { apostaSelecionada = BichoManiaTipoAposta.Centena }
                )
                BichoManiaTipoApostaCard(
                    titulo = BichoManiaTipoAposta.MilharCombinada.rotulo,
                    icone = Icons.Default.Cached,
                    selecionado = apostaSelecionada == BichoManiaTipoAposta.MilharCombinada,
                    modifier = Modifier.weight(1f),
                    onClick = { apostaSelecionada = BichoManiaTipoAposta.MilharCombinada }
                )
            }

            // valorValido is fixed at true, so the value field in this preview never shows an
            // error. Each callback writes straight into the matching remembered variable.
            BichoManiaApostaValoresSection(
                dividirValor = dividirValor,
                premioDo = premioDo,
                premioAo = premioAo,
                valorTexto = valor,
                valorValido = true,
                onDividirValorChange = { dividirValor = it },
                onPremioDoChange = { premioDo = it },
                onPremioAoChange = { premioAo = it },
                onValorChange = { valor = it }
            )
        }
    }
}

/**
 * Fixed sample data only. Every callback is a no-op, so taps never change the selection,
 * prizes or value shown.
 */
val previewComponentesAposta: @Composable () -> Unit = {
	Column(
		modifier = Modifier
			.fillMaxWidth()
			.padding(14.dp),
		verticalArrangement = Arrangement.spacedBy(12.dp),
		horizontalAlignment = Alignment.Start,
	) {
		// The count is 3, so the header card shows a "3" badge.
		BichoManiaApostaExtracaoCard(
			nomeExtracao = "LOTECE 19:00 - CE",
			dataHoraExtracao = "28/08/2026 às 18:50",
			quantidadeItens = 3,
		)

		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.spacedBy(6.dp),
			verticalAlignment = Alignment.Top,
		) {
			// Only the first tile is passed selecionado true, so it alone shows the border, fill
			// and check mark.
			BichoManiaTipoApostaCard(
				titulo = "Normal",
				icone = Icons.Default.Casino,
				selecionado = true,
				modifier = Modifier.weight(1f),
				onClick = {},
			)
			BichoManiaTipoApostaCard(
				titulo = "Casa",
				icone = Icons.Default.Casino,
				selecionado = false,
				modifier = Modifier.weight(1f),
				onClick = {},
			)
			BichoManiaTipoApostaCard(
				titulo = "Invertida",
				icone = Icons.Default.Casino,
				selecionado = false,
				modifier = Modifier.weight(1f),
				onClick = {},
			)
		}

		// premioAo 10 is the top of the selector's default 1..10 range, so the Ao menu's last item
		// matches the value shown.
		BichoManiaApostaValoresSection(
			dividirValor = false,
			premioDo = 1,
			premioAo = 10,
			valorTexto = "10,00",
			valorValido = true,
			mostrarPremios = true,
			onDividirValorChange = {},
			onPremioDoChange = {},
			onPremioAoChange = {},
			onValorChange = {},
		)

		// The heading is drawn with the same subtitle style the header card uses for the draw
		// name.
		Text(
			text = "Exemplo Grupo / Terno",
			style = BichoManiaTypography.subtitulo,
		)

		// This second section uses dividirValor true and mostrarPremios false, under the
		// heading above it.
		BichoManiaApostaValoresSection(
			dividirValor = true,
			premioDo = 1,
			premioAo = 5,
			valorTexto = "20,00",
			valorValido = true,
			mostrarPremios = false,
			onDividirValorChange = {},
			onPremioDoChange = {},
			onPremioAoChange = {},
			onValorChange = {},
		)
	}
}
