package br.com.syvitra

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.notificacoes.NotificacaoInboxManager
import br.com.syvitra.ui.theme.BichoManiaTheme

class PerfilActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val session = SessionManager(this)

        // Inside these lambdas, this is the activity, which serves as the Context for the session,
        // the inbox count and the intents.
        setContent {
            BichoManiaTheme {
                // Favoritos opens the same ApostasActivity as Minhas apostas. Only the
                // filtroInicial extra set to FAVORITOS tells them apart. Back finishes this
                // activity.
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
