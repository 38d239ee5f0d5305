/*
 * Shows the signed-in user's profile. The activity reads the name, e-mail, user id and unread
 * notification count from SessionManager and NotificacaoInboxManager when its content is composed,
 * then passes them to PerfilScreen together with navigation callbacks. PerfilScreen lays out a
 * header card, an account-data card built from LinhaPerfil rows, and three shortcut cards built
 * from CardAtalhoPerfil. Each click goes back to the activity, which starts ApostasActivity or
 * NotificacoesActivity or finishes itself. Blank strings and a non-positive id are replaced by
 * fallback text when shown, so callers may pass them as they are.
 */
package br.com.syvitra

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.notificacoes.NotificacaoInboxManager
import br.com.syvitra.ui.components.BichoManiaResponsiveContent
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.BichoManiaTheme

class PerfilActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // SessionManager is built with this activity as its Context, and its getters supply the
        // profile values passed below.
        val session = SessionManager(this)

        setContent {
            BichoManiaTheme {
                // These are plain values, not observed state. onFavoritos opens the same
                // ApostasActivity as onApostas and differs only by the filtroInicial extra set to
                // FAVORITOS. onVoltar finishes this activity, so the back stack returns to
                // whatever started it.
                PerfilScreen(
                    nome = session.getNome(),
                    email = session.getEmail(),
                    usuarioId = session.getUsuarioId(),
                    notificacoesNaoLidas = NotificacaoInboxManager.quantidadeNaoLidas(this),
                    onApostas = {
                        startActivity(Intent(this, ApostasActivity::class.java))
                    },
                    onFavoritos = {
                        val intent = Intent(this, ApostasActivity::class.java)
                        intent.putExtra("filtroInicial", "FAVORITOS")
                        startActivity(intent)
                    },
                    onNotificacoes = {
                        startActivity(Intent(this, NotificacoesActivity::class.java))
                    },
                    onVoltar = { finish() }
                )
            }
        }
    }
}

/**
 * Renders the profile only from its parameters and keeps no state of its own; every click leaves
 * through one of the four callbacks.
 */
@Composable
fun PerfilScreen(
    nome: String,
    email: String,
    usuarioId: Int,
    notificacoesNaoLidas: Int,
    onVoltar: () -> Unit,
    onApostas: () -> Unit,
    onFavoritos: () -> Unit,
    onNotificacoes: () -> Unit
) {
    // The top bar receives nome as given, so a blank name shows its "U" initial there even though
    // the card below falls back to "Usuário BichoMania".
    Scaffold(
        topBar = {
            BichoManiaTopBar(
                nomeUsuario = nome,
                tituloTela = "Meu Perfil",
                onVoltar = onVoltar
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        BichoManiaResponsiveContent(
            paddingValues,
            Modifier.fillMaxSize(),
            720.dp,
            900.dp,
            1_000.dp,
            14.dp,
            20.dp,
            24.dp,
            12.dp,
            18.dp
        ) { _ ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
            ) {
            // The header card holds the avatar, the display name and the optional e-mail, all
            // centred. It is the only card here with an explicit 2.dp elevation.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = BichoManiaShapes.card,
                colors = CardDefaults.cardColors(containerColor = BichoManiaColors.branco),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A 76.dp circle behind a 52.dp icon leaves a 12.dp ring of verdeMuitoClaro on
                    // each side, since (76 - 52) / 2 = 12.
                    Box(
                        modifier = Modifier
                            .size(76.dp)
                            .background(BichoManiaColors.verdeMuitoClaro, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.AccountCircle,
                            contentDescription = null,
                            modifier = Modifier.size(52.dp),
                            tint = BichoManiaColors.verdePrincipal
                        )
                    }

                    Spacer(modifier = Modifier.height(10.dp))

                    // A blank or whitespace-only nome shows the generic label here, so "  "
                    // becomes "Usuário BichoMania".
                    Text(
                        text = nome.ifBlank { "Usuário BichoMania" },
                        color = BichoManiaColors.textoPrincipal,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold
                    )

                    // When email is blank, the e-mail line and its 3.dp spacer are both left out,
                    // so no empty gap remains under the name. The data card below still shows "Não
                    // informado" for it.
                    if (email.isNotBlank()) {
                        Spacer(modifier = Modifier.height(3.dp))
                        Text(
                            text = email,
                            color = BichoManiaColors.textoSecundario,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = "DADOS DA CONTA",
                color = BichoManiaColors.verdeSecundario,
                fontSize = 11.sp,
                fontWeight = FontWeight.ExtraBold
            )

            Spacer(modifier = Modifier.height(7.dp))

            // In the account-data card, spacedBy(12.dp) places the gaps between rows, so no
            // spacers are needed. Each row applies its own fallback when its value is missing.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = BichoManiaShapes.card,
                colors = CardDefaults.cardColors(containerColor = BichoManiaColors.branco)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    LinhaPerfil(
                        icone = Icons.Default.Person,
                        titulo = "Nome",
                        valor = nome.ifBlank { "Não informado" }
                    )

                    LinhaPerfil(
                        icone = Icons.Default.Email,
                        titulo = "E-mail",
                        valor = email.ifBlank { "Não informado" }
                    )

                    // Only a positive id is shown: 42 displays "42", while 0 or anything below
                    // displays "-".
                    LinhaPerfil(
                        icone = Icons.Default.AccountCircle,
                        titulo = "Código do usuário",
                        valor = if (usuarioId > 0) usuarioId.toString() else "-"
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = "MINHA CONTA",
                color = BichoManiaColors.verdeSecundario,
                fontSize = 11.sp,
                fontWeight = FontWeight.ExtraBold
            )

            Spacer(modifier = Modifier.height(7.dp))

            // Both shortcut cards take weight(1f), so they split equally the width left after the
            // 8.dp gap. CardAtalhoPerfil gives both the same fixed height.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                CardAtalhoPerfil(
                    titulo = "Apostas",
                    subtitulo = "Meu histórico",
                    icone = Icons.AutoMirrored.Filled.ReceiptLong,
                    modifier = Modifier.weight(1f),
                    onClick = onApostas
                )

                CardAtalhoPerfil(
                    titulo = "Favoritos",
                    subtitulo = "Poules salvas",
                    icone = Icons.Default.Favorite,
                    modifier = Modifier.weight(1f),
                    onClick = onFavoritos
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // The unread count becomes Portuguese text: 0 gives "Nenhum aviso novo", 1 gives the
            // singular "1 aviso não lido", and 5 falls to else and gives "5 avisos não lidos".
            CardAtalhoPerfil(
                titulo = "Notificações",
                subtitulo = when (notificacoesNaoLidas) {
                    0 -> "Nenhum aviso novo"
                    1 -> "1 aviso não lido"
                    else -> "$notificacoesNaoLidas avisos não lidos"
                },
                icone = Icons.Default.Notifications,
                modifier = Modifier.fillMaxWidth(),
                onClick = onNotificacoes
            )

            // Trailing space so the last card does not sit flush against the end of the scrolled
            // content.
            Spacer(modifier = Modifier.height(24.dp))
        }

        }
    }
}

/**
 * One label/value line of the data card: a 38.dp tinted circle holding a 20.dp icon, followed by
 * the small grey titulo above the bolder valor.
 */
@Composable
private fun LinhaPerfil(
    icone: ImageVector,
    titulo: String,
    valor: String
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .background(BichoManiaColors.verdeMuitoClaro, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // The icon is decorative; with a null contentDescription, accessibility services read
            // only the titulo and valor texts.
            Icon(
                imageVector = icone,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = BichoManiaColors.verdePrincipal
            )
        }

        Spacer(modifier = Modifier.size(10.dp))

        // weight(1f) gives this column all the width left after the 38.dp circle and the 10.dp
        // spacer, so a long e-mail wraps inside the row instead of pushing past its edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = titulo,
                color = BichoManiaColors.textoSecundario,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )

            Text(
                text = valor,
                color = BichoManiaColors.textoPrincipal,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * A clickable shortcut card, used three times by PerfilScreen. The caller's modifier comes first
 * and height(82.dp) is appended to it, so callers choose the width (weight or fillMaxWidth) while
 * every card keeps the same height.
 */
@Composable
private fun CardAtalhoPerfil(
    titulo: String,
    subtitulo: String,
    icone: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The onClick overload of Card makes the whole card the click target, with its own ripple and
    // click semantics.
    Card(
        onClick = onClick,
        modifier = modifier.height(82.dp),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.verdeMuitoClaro)
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(11.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 38.dp white circle around a 20.dp icon leaves a 9.dp ring on each side.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .background(BichoManiaColors.branco, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = icone,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = BichoManiaColors.verdePrincipal
                )
            }

            Spacer(modifier = Modifier.size(8.dp))

            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = titulo,
                    color = BichoManiaColors.textoPrincipal,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // maxLines = 1 keeps the subtitle on one line inside the fixed 82.dp height.
                // Longer text, such as a large unread count, is cut off at the card's edge.
                Text(
                    text = subtitulo,
                    color = BichoManiaColors.textoSecundario,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Design-time preview with fixed sample data: usuarioId 1 shows "1" and zero unread gives "Nenhum
 * aviso novo". The callbacks are no-ops, so clicks do nothing here.
 */
@Preview(showBackground = true)
@Composable
fun PerfilScreenPreview() {
    BichoManiaTheme {
        PerfilScreen(
            nome = "Usuário Demo",
            email = "demo@mail.example",
            usuarioId = 1,
            notificacoesNaoLidas = 0,
            onVoltar = {},
            onApostas = {},
            onFavoritos = {},
            onNotificacoes = {}
        )
    }
}
