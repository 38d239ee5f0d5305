package br.com.syvitra

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.obterTipoTela

/**
 * Renders the PIX QR image and copy-and-paste code from tela, with a button that copies the code
 * through context.
 */
@Composable
private fun CardPixPagamento(context: Context, tela: ResultadoPagamentoTela) {
    val corTitulo = BichoManiaColors.branco
    val corTexto = BichoManiaColors.fundoClaroAlt
    val corBotao = BichoManiaColors.verdeSecundario

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.fundoEscuroAlt),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(13.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Pague com PIX",
                color = corTitulo,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
            )

            Text(
                text = "Escaneie ou copie o código",
                color = corTexto,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
            )

            // Keyed on the Base64 string, so decoding runs again only when the QR payload changes,
            // not on every recomposition.
            val bitmapQr = remember(tela.qrCodeBase64) {
                converterBase64ParaBitmapPagamento(tela.qrCodeBase64)
            }

            Spacer(modifier = Modifier.height(8.dp))

            // A null decode result shows a text fallback instead. The copy-and-paste code below
            // still renders and can be copied, so payment stays possible without the image.
            if (bitmapQr != null) {
                // The QR is 190dp on phones and 240dp on other screens. Padding is applied after
                // size, so it sits inside that square.
                Image(
                    bitmap = bitmapQr.asImageBitmap(),
                    contentDescription = "QR Code PIX",
                    modifier = Modifier
                        .size(if (obterTipoTela() == TipoTela.CELULAR) 190.dp else 240.dp)
                        .padding(4.dp),
                )
            } else {
                Text(
                    text = "QR Code indisponível.",
                    color = BichoManiaColors.erro,
                    fontWeight = FontWeight.Bold,
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "PIX COPIA E COLA",
                modifier = Modifier.fillMaxWidth(),
                color = corTexto,
                fontSize = 10.sp,
                fontWeight = FontWeight.ExtraBold,
            )

            Spacer(modifier = Modifier.height(4.dp))

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = BichoManiaShapes.pequeno,
                color = BichoManiaColors.fundoClaro,
            ) {
                // At most three lines are shown, so a long code is cut visually. The copy button
                // uses the full tela.pixCopiaCola, not the visible text.
                Text(
                    text = tela.pixCopiaCola,
                    modifier = Modifier.padding(8.dp),
                    color = corTitulo,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 3,
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            Button(
                onClick = { copiarPixPagamento(context, tela.pixCopiaCola) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                shape = BichoManiaShapes.medio,
                colors = ButtonDefaults.buttonColors(
                    containerColor = corBotao,
                ),
            ) {
                Text(
                    text = "COPIAR CÓDIGO PIX",
                    fontWeight = FontWeight.ExtraBold,
                )
            }

            Spacer(modifier = Modifier.height(7.dp))

            Text(
                text = "O pagamento deve ser confirmado antes do prazo exibido acima.",
                color = corTexto,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Shown for an expired payment. regenerando controls only the regenerate button's state and label.
 */
@Composable
fun CardPagamentoExpirado(
    regenerando: Boolean,
    onGerarNovoPix: () -> Unit,
    onVoltar: () -> Unit,
) {
    val corErro = BichoManiaColors.erro
    val corTexto = BichoManiaColors.verdeSecundario

    // The background is the error color at 10% alpha, a light tint behind the error-colored title.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.erro.copy(alpha = 0.10f)),
    ) {
        // Evaluated once per composition and reused for padding, font sizes and button heights.
        // Buttons are taller on phones (50dp and 46dp) than on other screens (44dp and 42dp),
        // while the fonts are smaller.
        val celular = obterTipoTela() == TipoTela.CELULAR
        val padding = if (celular) 13.dp else 16.dp

        Column(
            modifier = Modifier.padding(padding),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = "PAGAMENTO EXPIRADO",
                color = corErro,
                fontSize = if (celular) 16.sp else 20.sp,
                fontWeight = FontWeight.ExtraBold,
            )

            Text(
                text = "Este PIX não está mais disponível para pagamento. Gere um novo PIX para continuar com este depósito.",
                color = corTexto,
                fontSize = if (celular) 11.sp else 13.sp,
                fontWeight = FontWeight.SemiBold,
            )

            // Disabled while regenerando is true, so repeated taps cannot request a new PIX a
            // second time during regeneration. The label below switches to the in-progress text.
            Button(
                onClick = onGerarNovoPix,
                enabled = !regenerando,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (celular) 50.dp else 44.dp),
                shape = BichoManiaShapes.medio,
                colors = ButtonDefaults.buttonColors(
                    containerColor = corErro,
                    contentColor = Color.White,
                ),
            ) {
                Text(
                    text = if (regenerando) "GERANDO NOVO PIX..." else "GERAR NOVO PIX",
                    fontWeight = FontWeight.ExtraBold,
                )
            }

            // Stays enabled even during regeneration, so the user can always leave this screen.
            OutlinedButton(
                onClick = onVoltar,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (celular) 46.dp else 42.dp),
                shape = BichoManiaShapes.medio,
                border = BorderStroke(1.dp, BichoManiaColors.fundoClaroAlt),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.White,
                    contentColor = corTexto,
                ),
            ) {
                Text(
                    text = "VOLTAR AO INÍCIO",
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }
    }
}
