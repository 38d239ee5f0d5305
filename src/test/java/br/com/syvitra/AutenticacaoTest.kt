/*
 * Covers login, saved session, app update prompts, sign-up and password recovery against
 * `servidor`. Each test seeds `servidor` with users or an offered version, opens the screen and
 * acts through labeled fields. It then checks the next activity, the message shown, the
 * `SessionManager` state or what `servidor` recorded.
 */
package br.com.syvitra

import android.content.Intent
import br.com.syvitra.api.AppVersaoResponse
import br.com.syvitra.auth.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AutenticacaoTest : TesteBase() {

    @Test
    fun loginMostraOFormularioEEntraComOUsuarioCadastrado() {
        // The account exists on `servidor` before the login screen opens.
        servidor.cadastrar("Ana Souza", "ana@teste.com", "segredo1")
        abrir<LoginActivity>()
        digitar("Email", "ana@teste.com")
        digitar("Senha", "segredo1")
        clicar("Acessar")
        esperarActivity(MainActivity::class.java)
        // A successful login leaves the session saved with the name `servidor` returned.
        assertTrue(SessionManager(contexto).estaLogado())
        assertEquals("Ana Souza", SessionManager(contexto).getNome())
    }

    @Test
    fun senhaErradaMostraAMensagemDoServidor() {
        servidor.cadastrar("Ana Souza", "ana@teste.com", "segredo1")
        abrir<LoginActivity>()
        digitar("Email", "ana@teste.com")
        digitar("Senha", "errada")
        clicar("Acessar")
        esperar("E-mail ou senha incorretos.")
        assertFalse(SessionManager(contexto).estaLogado())
    }

    @Test
    fun sessaoSalvaSegueParaATelaPrincipal() {
        // With a session already saved, the login screen forwards straight to the main screen
        // without any input.
        entrar()
        abrir<LoginActivity>()
        esperarActivity(MainActivity::class.java)
    }

    @Test
    fun atualizacaoOpcionalFechaEmDepoisEAtualizarBaixaEInstala() {
        // This offer has a "DEPOIS" option, so dismissing it must hide the dialog.
        servidor.versaoOferecida = AppVersaoResponse(true, 2, "2.0", 1, false, servidor.url + "app/bichomania.apk", listOf("Resultados do mês"))
        // Package installs are allowed on the shadow package manager so the update flow goes on to
        // start the installer.
        shadowOf(contexto.packageManager).setCanRequestPackageInstalls(true)
        abrir<LoginActivity>()
        esperar("Nova versão disponível")
        clicar("DEPOIS")
        esperarSumir("Nova versão disponível")

        abrir<LoginActivity>()
        clicar("ATUALIZAR")
        // The installer intent carries the APK MIME type and a `content` URI, not a file path.
        val instalar = esperarIntent { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", instalar.type)
        assertEquals("content", instalar.data?.scheme)
    }

    @Test
    fun atualizacaoObrigatoriaNaoOfereceDepois() {
        // This offer is mandatory, so the dialog must show no "DEPOIS" button.
        servidor.versaoOferecida = AppVersaoResponse(true, 3, "3.0", 3, true, servidor.url + "app/bichomania.apk")
        abrir<LoginActivity>()
        esperar("Atualização necessária")
        assertFalse(mostra("DEPOIS"))
    }

    @Test
    fun cadastroRecusaCampoVazioECriaAConta() {
        abrir<RegisterActivity>()
        // Submitting the empty form stops at the first field with its own message.
        clicar("Registrar")
        esperar("Informe o nome")
        digitar("Nome", "Bruno Lima")
        digitar("Email", "bruno@teste.com")
        digitar("Senha", "segredo2")
        digitar("Confirmar senha", "segredo2")
        clicar("Registrar")
        aguardar(10_000, "o cadastro") { servidor.usuarios.any { it.email == "bruno@teste.com" } }
        assertEquals("Bruno Lima", servidor.usuarios.single().nome)
    }

    @Test
    fun recuperacaoEnviaCodigoERedefineASenha() {
        servidor.cadastrar("Ana Souza", "ana@teste.com", "segredo1")
        abrir<RemindActivity>()
        digitar("Email", "ana@teste.com")
        clicar("Enviar código")
        // Sending the code moves to the reset screen and passes the email along.
        val redefinir = esperarActivity(ResetPasswordActivity::class.java)
        assertEquals("ana@teste.com", redefinir.getStringExtra("email"))

        abrir<ResetPasswordActivity>("email" to "ana@teste.com")
        esperar("ana@teste.com")
        digitar("Código", "000000")
        digitar("Nova senha", "novaSenha9")
        digitar("Confirmar nova senha", "novaSenha9")
        clicar("Alterar Senha")
        // The refusal text comes from `servidor`, and the screen stays open.
        esperar("Código inválido ou expirado.")

        // Uses the code `servidor` actually issued. `getValue` throws if no code was issued for
        // that email.
        digitar("Código", servidor.codigosRecuperacao.getValue("ana@teste.com"))
        clicar("Alterar Senha")
        esperarActivity(LoginActivity::class.java)
        assertEquals("novaSenha9", servidor.usuarios.single().senha)
    }
}
