/*
 * Draws a white card footer for building a poule. It has a summary row with the poule label and
 * name, an optional game count and the formatted total. Below that sit a main add-or-save button
 * and, once the poule has bets and edit mode is off, optional buttons to add a new game type and
 * to close the poule. All state comes in as parameters and every action goes out through the
 * callbacks, so the composable keeps no state of its own. One derived busy flag disables all three
 * buttons, so callers must clear their loading flags when the work ends or the footer stays
 * locked.
 */
package br.com.syvitra.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaTheme
import java.text.NumberFormat
import java.util.Locale

/**
 * possuiAposta drives the header labels and whether the two secondary buttons can appear at all.
 * The text parameters only replace default labels, and a null quantidadeItens hides the game-count
 * line completely.
 */
@Composable
fun BichoManiaPouleFooter(
    possuiAposta: Boolean,
    poule: String,
    totalAposta: Double,
    modifier: Modifier = Modifier,
    quantidadeItens: Int? = null,
    // Quando true, mostra a UI de EDIÇÃO (botão "Salvar Alterações").
    // Quando false (padrão), mostra a UI normal de adicionar.
    modoEdicao: Boolean = false,

    // Estado externo da tela: validade do formulário, gravação,
    // carregamento de aposta e encerramento da poule.
    formularioValido: Boolean = true,
    gravando: Boolean = false,
    carregandoAposta : Boolean = false,
    mostrarNovoTipo: Boolean = true,
    textoBotaoAdicionar: String = "Adicionar Aposta",
    textoBotaoSalvar: String = "Salvar Alterações",
    textoBotaoNovoTipo: String = "Adicionar novo tipo de jogo",
    textoBotaoEncerrar: String = "Encerrar Poule",
    mostrarEncerrarPoule: Boolean = true,
    encerrandoPoule: Boolean = false,
    onAdicionarOuSalvar: () -> Unit,
    onNovoTipo: () -> Unit = {},
    onEncerrarPoule: () -> Unit = {}
) {
    // Paleta: primário #1B5E20, label #5F6368, total #2E7D32
    val primary    = BichoManiaColors.verdePrincipal
    // Theme colors come from BichoManiaColors, while the cancel and disabled colors are fixed
    // literals used only by this footer.
    val labelColor = BichoManiaColors.textoSecundario
    val totalColor = BichoManiaColors.verdeSecundario
    val cancelColor = Color(0xFFC62828)
    val disabledBack = Color(0xFFC8D6C9)
    val disabledText = Color(0xFF6F7C70)
    // The busy state is true if any one of the three operations is running. For example,
    // gravando=false, carregandoAposta=true and encerrandoPoule=false still gives ocupado=true.
    val ocupado = gravando || carregandoAposta || encerrandoPoule

    Card(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding(),
        shape  = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 5.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp)) {

            // ── Linha: POULE e quantidade (esq.) + TOTAL (dir.) ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Bloco esquerdo: label + nome
                Column(modifier = Modifier.weight(1f)) {
                    // This header label switches between an existing poule and one still being
                    // assembled.
                    Text(
                        text = if (possuiAposta) "POULE" else "NOVA POULE",
                        color = labelColor,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    // The poule name is shown only when a bet exists and the name has visible
                    // characters. For example, possuiAposta=true with poule="  " still shows "Em
                    // montagem".
                    Text(
                        text = if (possuiAposta && poule.isNotBlank()) poule else "Em montagem",
                        color = primary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.ExtraBold
                    )

                    // Mostrar quantidade abaixo do nome da poule, se fornecido
                    quantidadeItens?.let { qtd ->
                        Spacer(Modifier.height(2.dp))
                        // Singular or plural wording follows the count: 1 gives "1 jogo", while 0
                        // and 3 give "0 jogos" and "3 jogos".
                        Text(
                            text = if (qtd == 1) "1 jogo" else "$qtd jogos",
                            color = labelColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // Bloco direito: label + valor total alinhados a direita
                Column(
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        text = "TOTAL",
                        color = labelColor,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    // The total is shown as Brazilian currency text built by formatarValorPoule.
                    Text(
                        text = formatarValorPoule(totalAposta),
                        color = totalColor,
                        fontSize = 21.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }

            Spacer(Modifier.height(12.dp))
            HorizontalDivider(color = Color(0xFFE8EAED))
            Spacer(Modifier.height(12.dp))

            // Besides the busy check, the button also requires formularioValido. An invalid form
            // therefore keeps it disabled even when nothing is running.
            Button(
                onClick  = onAdicionarOuSalvar,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                // Desabilita enquanto ocupado para evitar salvar duas vezes.
                enabled  = formularioValido && !ocupado,
                shape    = RoundedCornerShape(14.dp),
                colors   = ButtonDefaults.buttonColors(
                    containerColor = primary,
                    contentColor   = Color.White,
                    disabledContainerColor = disabledBack,
                    disabledContentColor = disabledText
                )
            ) {
                // Indicador de progresso enquanto ocupado.
                if (ocupado) {
                    CircularProgressIndicator(
                        modifier = Modifier.height(22.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                    // Only carregandoAposta gives "Carregando...". Any other busy case, including
                    // when only encerrandoPoule is true, gives "Salvando..." on this button.
                    Text(
                        text = if (carregandoAposta) "Carregando..." else "Salvando...",
                        modifier = Modifier.padding(start = 10.dp),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                } else {
                    // When idle, modoEdicao chooses between the save label and the add label.
                    Text(
                        text = if (modoEdicao) textoBotaoSalvar else textoBotaoAdicionar,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }
            // This button needs all three conditions: mostrarNovoTipo, an existing bet and edit
            // mode off. Edit mode hides it even when mostrarNovoTipo is true.
            if (mostrarNovoTipo && possuiAposta && !modoEdicao) {
                Spacer(Modifier.height(8.dp))
                OutlinedButton(
                    onClick = onNovoTipo,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = !ocupado,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = primary)
                ) {
                    Text(
                        text = textoBotaoNovoTipo,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }

            // This uses the same visibility rule as the new-type button. The spinner inside it
            // reacts only to encerrandoPoule, so while saving or loading the button is disabled
            // but still shows its normal label.
            if (mostrarEncerrarPoule && possuiAposta && !modoEdicao) {
                Spacer(Modifier.height(8.dp))
                OutlinedButton(
                    onClick = onEncerrarPoule,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = !ocupado,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = cancelColor)
                ) {
                    if (encerrandoPoule) {
                        CircularProgressIndicator(modifier = Modifier.height(20.dp), color = cancelColor, strokeWidth = 2.dp)
                        Text("Encerrando...", modifier = Modifier.padding(start = 10.dp), fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                    } else {
                        Text(textoBotaoEncerrar, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
            }

            // Feedback simples de preenchimento, sem mudar a aparência principal.
            if (!formularioValido && !ocupado) {
                // The hint appears only when the form is invalid and nothing is running. While
                // busy, the main button shows progress text in its place.
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Preencha corretamente os dados do jogo para continuar.",
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                    color = labelColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * A new pt-BR currency formatter is created on every call. For example, 12.5 becomes the real sign
 * followed by "12,50", with a comma for decimals and a dot for thousands.
 */
private fun formatarValorPoule(valor: Double): String {
    val formatador = NumberFormat.getCurrencyInstance(Locale.forLanguageTag("pt-BR"))
    return formatador.format(valor)
}

/**
 * The preview shows the new-poule state. With possuiAposta=false, the poule argument is ignored
 * and "Em montagem" appears, the total reads as zero reais, there is no count line, and neither
 * secondary button is shown.
 */
@Preview(showBackground = true)
@Composable
fun BichoManiaPouleFooterPreview() {
    BichoManiaTheme {
        BichoManiaPouleFooter(
            possuiAposta = false,
            poule        = "Centena Milhar",
            totalAposta  = 0.0,
            onAdicionarOuSalvar = {}
        )
    }
}
