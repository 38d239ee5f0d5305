package br.com.syvitra

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes

// =============================================
// COMPONENTES DE PAGAMENTO
// =============================================

@Composable
private fun CardApostaInvalidada(
    poule: String
) {
    // One orange shade is shared by the icon, the title and the poule line. The background is
    // still the error tint, so the card reads as a warning on an error surface.
    val laranja = BichoManiaColors.laranjaSecundario
    
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = BichoManiaColors.erro.copy(alpha = 0.1f)
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon is decorative and has no content description. The title next to it carries
            // the state for screen readers.
            Icon(
                imageVector = Icons.Default.Error,
                contentDescription = null,
                tint = laranja,
                modifier = Modifier.size(48.dp)
            )
            
            Text(
                "Aposta invalidada",
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
                color = laranja
            )
            
            Spacer(modifier = Modifier.height(5.dp))
            
            Text(
                "A extração encerrou antes da confirmação do pagamento.",
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            
            // The poule value is inserted unchanged. An empty string leaves a double space after
            // "Poule".
            Text(
                "A Poule $poule não participará da apuração.",
                fontSize = 12.sp,
                color = laranja,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            
            Spacer(modifier = Modifier.height(8.dp))
            
            Text(
                "Retornando ao início...",
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Generic error card. Only the icon and title take the color in cor. The background and the Error
 * icon are fixed, so a non-error color still sits on the error tint.
 */
@Composable
fun CardMensagemPagamento(
    titulo: String,
    mensagem: String,
    cor: Color
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = BichoManiaColors.erro.copy(alpha = 0.1f)
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Default.Error,
                contentDescription = null,
                tint = cor,
                modifier = Modifier.size(48.dp)
            )
            
            Text(
                titulo,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
                color = cor
            )
            
            Text(
                mensagem,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Success card. Unlike the error cards, it uses the theme's large shape and a light green
 * background. The icon and title share verdeSecundario.
 */
@Composable
fun CardPagamentoConcluido(poule: String) {
    val verdeSecundario = BichoManiaColors.verdeSecundario
    
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(
            containerColor = BichoManiaColors.verdeMuitoClaro
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                tint = verdeSecundario,
                modifier = Modifier.size(48.dp)
            )
            
            Text(
                "Pagamento confirmado!",
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
                color = verdeSecundario
            )
            
            // The poule value is inserted as given, with no formatting or check.
            Text(
                "Poule $poule paga.",
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            
            Spacer(modifier = Modifier.height(5.dp))
            
            Text(
                "Preparando nova aposta...",
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
