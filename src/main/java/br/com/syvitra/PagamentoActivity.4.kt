package br.com.syvitra

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes
import java.util.Locale

@Composable
fun CardTempoPagamento(
    segundosRestantes: Long,
    hojeFechado: Boolean
) {
    // The time splits into whole minutes and leftover seconds, so 125 gives 2 and 5 and shows as
    // "02:05". Past 99 minutes the minutes field grows to three digits, so 6000 shows as "100:00".
    val minutos = segundosRestantes / 60
    val segundos = segundosRestantes % 60

    // The default locale decides which digits are used to print the time.
    val tempoFormatado = String.format(Locale.getDefault(), "%02d:%02d", minutos, segundos)

    // Order matters here. A closed day takes the error color even while time remains. Otherwise,
    // from 120 seconds down to zero, including zero, the color turns orange.
    val cor = when {
        hojeFechado -> BichoManiaColors.erro
        segundosRestantes <= 120L -> Color(0xFFE65100)
        else -> BichoManiaColors.verdeSecundario
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.branco),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no description because the texts beside it carry the meaning.
            Icon(
                imageVector = Icons.Default.AccessTime,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = cor
            )

            Spacer(modifier = Modifier.size(10.dp))

            // weight(1f) gives this column whatever width the icon and spacer leave.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "TEMPO RESTANTE PARA PAGAMENTO",
                    fontSize = 10.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = cor
                )

                Text(
                    text = tempoFormatado,
                    fontSize = 25.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = cor
                )

                // The deadline hint shows only while time remains. At zero only the label and
                // "00:00" stay.
                if (segundosRestantes > 0) {
                    Text(
                        text = "Prazo máximo de 20 minutos ou até o fechamento da extração.",
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = BichoManiaColors.textoSecundario
                    )
                }
            }
        }
    }
}

@Composable
fun CardResumoPagamento(dados: ResultadoPagamentoTela) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.branco),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            // A blank total still shows its label, but in a lighter weight and the secondary
            // color.
            Text(
                text = "Total da aposta: ${dados.valorTotal}",
                fontSize = 16.sp,
                fontWeight = if (dados.valorTotal.isNotBlank()) FontWeight.ExtraBold else FontWeight.SemiBold,
                color = if (dados.valorTotal.isNotBlank()) BichoManiaColors.verdeSecundario else BichoManiaColors.textoSecundario
            )

            Text(
                text = "Extração: ${dados.extracao}",
                fontSize = 12.sp,
                fontWeight = FontWeight.ExtraBold,
                color = BichoManiaColors.verdePrincipal
            )

            // This prints one line per item, in list order. An empty list adds no lines.
            dados.modalidadeValores.forEach { item ->
                Text(
                    text = "${item.modalidade} • ${item.valor}",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    color = BichoManiaColors.textoNormal
                )
            }
        }
    }
}

data class PixPagamento(
    val texto: String,
    val qrCodeController: buga.qrcodegenerator.QRCodeController
)
