// The start (README: mvn test -Pstart): the stand-in server and the app under Robolectric. It opens
// LoginActivity, logs in through the form as a demo user, walks the app's screens and writes what
// each one shows to target/telas/NN-name.png.
package br.com.syvitra

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import br.com.syvitra.api.ApostaRequest
import org.junit.Test
import java.io.File

class IniciarApp : TesteBase() {

    /**
     * The folder is resolved against the working directory and created as soon as the test class
     * is built, so it exists before the first screenshot is saved.
     */
    private val pasta = File("target/telas").apply { mkdirs() }
    /**
     * Each screenshot raises this counter before its name is formatted, so the files run from
     * 01-login and 02-principal up to 10-perfil, in the order taken.
     */
    private var numero = 0

    private fun fotografar(activity: Activity, nome: String) {
        // Lets the screen's calls to the stand-in answer and the screen settle for a second.
        val fim = System.currentTimeMillis() + 1_000
        aguardar(5_000, "a tela $nome") { System.currentTimeMillis() > fim }
        val vista = activity.window.decorView
        // Android's createBitmap rejects a zero width or height, so the decor view must already
        // have a size when the wait ends.
        val imagem = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
        vista.draw(Canvas(imagem))
        val arquivo = File(pasta, "%02d-%s.png".format(++numero, nome))
        // The quality argument has no effect for PNG, which is lossless.
        arquivo.outputStream().use { imagem.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Tela: ${arquivo.path}")
    }

    @Test
    fun iniciar() {
        println("Servidor stand-in em ${servidor.url}")
        // Registers the same e-mail and password that the form is given below; it must come before
        // the login click.
        servidor.cadastrar("Usuário Demonstração", "demo@bichomania.test", "demo123")

        val login = abrir<LoginActivity>().get()
        esperar("Acessar")
        fotografar(login, "login")
        digitar("Email", "demo@bichomania.test")
        digitar("Senha", "demo123")
        clicar("Acessar")
        val principal = abrir<MainActivity>(esperarActivity(MainActivity::class.java)).get()
        esperar("Olá", parte = true)
        fotografar(principal, "principal")

        val usuario = servidor.usuarios.first()
        val extracao = servidor.extracoes.first()
        val aposta = servidor.criarAposta(usuario, extracao.extracaoDataId,
            ApostaRequest(0, extracao.extracaoDataId, 1, "2194", null, null, null, 1, 5, 2.0, false),
            ApostaRequest(0, extracao.extracaoDataId, 10, "05", null, null, null, 1, 1, 3.0, false))
        // Each screen is a lambda, so it opens only when its turn comes. The state changes inside
        // it happen just before that screen. The pagamento entry leaves the bet in AGUARDANDO
        // PAGAMENTO for every screen after it. The resultados entry gives the last draw five
        // prizes, closes it and dates it today, which lets the day's result list show it.
        val telas = listOf(
            "milhar" to { abrir<MilharActivity>("extracaoDataId" to extracao.extracaoDataId, "nomeExtracao" to extracao.nome, "dataHoraExtracao" to extracao.dataHoraExtracao).get() },
            "conferencia" to { abrir<ConferenciaApostaActivity>("apostaId" to aposta.id).get() },
            "pagamento" to { servidor.definirSituacao(aposta.id, "AGUARDANDO PAGAMENTO"); abrir<PagamentoActivity>("apostaId" to aposta.id).get() },
            "detalhe" to { abrir<ApostaDetalheActivity>("apostaId" to aposta.id).get() },
            "historico" to { abrir<ApostasActivity>().get() },
            "resultados" to { servidor.definirResultado(servidor.extracoes.last().extracaoDataId, listOf("2194", "0537", "8812", "4410", "7305")); abrir<ResultadosActivity>().get() },
            "notificacoes" to { abrir<NotificacoesActivity>().get() },
            "perfil" to { abrir<PerfilActivity>().get() }
        )
        telas.forEach { (nome, abrirTela) -> fotografar(abrirTela(), nome) }
    }
}
