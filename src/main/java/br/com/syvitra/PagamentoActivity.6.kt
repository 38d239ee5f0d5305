package br.com.syvitra

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes

// ─── CARD STATUS ──────────────────────────────────────────────────────────────

@Composable
fun StatusPagamentoCard(status: Int, descricao: String) {
    // Status 1 is success, 2 and 3 are errors, and any other value, including 0 and unknown codes,
    // gets the warning look. The three mappings below must be changed together, or the color,
    // background and icon will disagree.
    val cor = when (status) {
        1    -> BichoManiaColors.verdeSecundario
        2, 3 -> BichoManiaColors.erro
        else -> BichoManiaColors.aviso
    }
    val fundo = when (status) {
        1    -> BichoManiaColors.verdeMuitoClaro
        2, 3 -> BichoManiaColors.erro.copy(alpha = 0.1f)
        else -> BichoManiaColors.aviso.copy(alpha = 0.12f)
    }
    val icone = when (status) {
        1    -> Icons.Filled.CheckCircle
        2, 3 -> Icons.Filled.Error
        else -> Icons.Filled.HourglassTop
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.medio,
        colors = CardDefaults.cardColors(containerColor = fundo)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icone, contentDescription = null, tint = cor, modifier = Modifier.size(24.dp))
            Spacer(modifier = Modifier.size(8.dp))
            Column {
                Text(
                    descricao,
                    fontWeight = FontWeight.ExtraBold,
                    color = cor,
                    fontSize = 15.sp
                )
                // Only status 0 gets this subtitle. Other non-success, non-error codes share the
                // warning style but show just the description.
                if (status == 0) {
                    Text(
                        "Aguardando confirmação do PIX",
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}

// ─── CARD PIX ─────────────────────────────────────────────────────────────────

@Composable
fun CardPixPagamento(dados: ResultadoPagamentoTela) {
    // The context is read once here and captured by the button callbacks for their Toasts. Theme
    // colors are read here too and passed down to the content function.
    val context = LocalContext.current
    val verdeSecundario = BichoManiaColors.verdeSecundario
    val textoPrincipal = BichoManiaColors.textoPrincipal
    val textoSecundario = BichoManiaColors.textoSecundario

    // The content is a ColumnScope extension so it runs inside the card's column. This lets its
    // children stack vertically and use column-scoped modifiers.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.branco),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) { cardPixPagamentoContent(textoPrincipal, textoSecundario, dados, verdeSecundario, context) }
}

// ─── COMPOSABLES AUXILIARES ───────────────────────────────────────────────────

@Composable
private fun ColumnScope.cardPixPagamentoContent(
    textoPrincipal: Color, textoSecundario: Color,
    tela: ResultadoPagamentoTela, verdeSecundario: Color, context: Context,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The weight of 1 lets the label take the leftover width, pushing the badge to the row's
        // end.
        LabelSecaoBM("🔲 PIX Copia e Cola", modifier = Modifier.weight(1f))
        Surface(
            shape  = BichoManiaShapes.pequeno,
            color  = BichoManiaColors.verdeClaro,
            border = BorderStroke(1.dp, BichoManiaColors.bordaSuave)
        ) {
            Text(
                "DL: 7h",
                Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                color = BichoManiaColors.verdeTexto,
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp
            )
        }
    }
    Spacer(modifier = Modifier.height(12.dp))
    // The aspect ratio of 1 makes this box as tall as the card is wide. Clipping comes before the
    // background so the fill follows the rounded shape. The border uses the same shape so the
    // outline matches, and the padding comes last so content sits inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(BichoManiaShapes.medio)
            .background(BichoManiaColors.bgInterno)
            .border(BorderStroke(1.dp, BichoManiaColors.bordaSuave), BichoManiaShapes.medio)
            .padding(14.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(
                modifier = Modifier
                    .size(104.dp)
                    .clip(BichoManiaShapes.medio)
                    .background(BichoManiaColors.branco)
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                // This is a decorative pattern, not an encoded QR. Cells whose row plus column sum
                // is even use the principal green. A row is 7 × 8dp plus 6 × 3dp gaps, which is
                // 74dp. That fits the 88dp left inside the 104dp box after 8dp padding on each
                // side.
                repeat(7) { rowIndex ->
                    Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                        repeat(7) { colIndex ->
                            val active = (rowIndex + colIndex) % 2 == 0
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .background(
                                        if (active) BichoManiaColors.verdePrincipal else BichoManiaColors.verdeClaro,
                                        BichoManiaShapes.pequeno
                                    )
                            )
                        }
                    }
                }
            }
            Text("QR Code pronto para pagamento", color = textoPrincipal, fontWeight = FontWeight.Bold)
            Text("Escaneie no aplicativo do seu banco", color = textoSecundario, fontSize = 12.sp)
        }
    }
    Spacer(modifier = Modifier.height(12.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
        // Any screen value other than AGUARDANDO_PIX takes the "confirmed" branch. This applies to
        // both buttons and to the button label, so a new enum value would show as already
        // validated.
        OutlinedButton(
            onClick = {
                if (tela == ResultadoPagamentoTela.AGUARDANDO_PIX) {
                    Toast.makeText(context, "QR Code gerado. Aguardando confirmacao do PIX.", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "QR Code validado. Pagamento confirmado.", Toast.LENGTH_SHORT).show()
                }
            },
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(vertical = 12.dp)
        ) { Text("Mostrar QR Code") }
        Button(
            onClick = {
                if (tela == ResultadoPagamentoTela.AGUARDANDO_PIX) {
                    Toast.makeText(context, "Codigo copiado.", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "Codigo validado e pagamento liberado.", Toast.LENGTH_SHORT).show()
                }
            },
            modifier = Modifier.weight(1f),
            shape = BichoManiaShapes.medio,
            colors = ButtonDefaults.buttonColors(containerColor = verdeSecundario),
            contentPadding = PaddingValues(vertical = 12.dp)
        ) { Text(if (tela == ResultadoPagamentoTela.AGUARDANDO_PIX) "Copiar Codigo" else "Validar Codigo") }
    }
}
