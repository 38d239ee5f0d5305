/*
 * Implements a password reset flow: the activity reads an optional email extra, shows a Compose
 * screen, and supplies the network call that sends email, code and new password.
 * ResetPasswordScreen owns the field, error and processing state, picks a phone or tablet layout,
 * and in both hands the same state to AlterarSenhaFormulario. The form validates locally and only
 * then calls back; the screen launches AlterarSenhaSubmitA in a coroutine, which toggles
 * processing and shows whatever error string comes back. The activity returns null on success
 * after opening the login screen on a cleared task, or a message built from the response body,
 * error body, status code or exception.
 */
package br.com.syvitra

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import br.com.syvitra.api.ResetPasswordRequest
import br.com.syvitra.api.ResetPasswordResponse
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.ui.theme.BichoManiaTheme
import com.google.gson.Gson
import android.util.Patterns
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import br.com.syvitra.ui.components.BichoManiaErrorState
import br.com.syvitra.ui.components.BichoManiaProcessingState
import br.com.syvitra.ui.components.BichoManiaResponsiveContent
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaDimens
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.BichoManiaTypography
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.alturaBotao
import br.com.syvitra.ui.theme.alturaCampo
import br.com.syvitra.ui.theme.obterTipoTela
import br.com.syvitra.ui.theme.paddingCard
import kotlinx.coroutines.launch

/**
 * Hosts the reset screen and performs the request; the screen only sees a suspend callback whose
 * null result means success.
 */
class ResetPasswordActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // A missing extra becomes an empty string, so the email field simply starts empty.
        val emailInicial = intent.getStringExtra("email").orEmpty()

        setContent {
            BichoManiaTheme {
                // The screen's callbacks are bound here: submission goes to alterarSenha, and
                // going back just finishes this activity.
                ResetPasswordScreen(
                    emailInicial = emailInicial,
                    onAlterarSenha = { email, codigo, novaSenha ->
                        alterarSenha(email, codigo, novaSenha)
                    },
                    onVoltar = {
                        finish()
                    }
                )
            }
        }
    }

    /**
     * Returns null when the password was changed, in which case it has already shown a toast and
     * moved to login; otherwise it returns the message to display.
     */
    private suspend fun alterarSenha(
        email: String,
        codigo: String,
        novaSenha: String
    ): String? {
        // Any exception from the request or its handling becomes a connection-error message
        // carrying the exception text, or a default text when that is null.
        return try {
            val response = RetrofitClient.api.resetPassword(
                ResetPasswordRequest(
                    email = email,
                    codigo = codigo,
                    novaSenha = novaSenha
                )
            )

            // isSuccessful covers 2xx statuses only; every other status goes to the error-body
            // branch.
            if (response.isSuccessful) {
                val body = response.body()

                // Comparing with true also handles a null body, which falls to the else branch and
                // gets the default message.
                if (body?.sucesso == true) {
                    // Shows the server's message, or a fixed success text when that message is
                    // blank.
                    Toast.makeText(
                        this,
                        body.mensagem.ifBlank { "Senha alterada com sucesso" },
                        Toast.LENGTH_LONG
                    ).show()

                    val intent = Intent(this, LoginActivity::class.java)
                    // NEW_TASK with CLEAR_TASK removes this activity and everything beneath it, so
                    // login becomes the only screen and back cannot return here.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()

                    // Null tells AlterarSenhaSubmitA there is no error to show.
                    null
                } else {
                    body?.mensagem ?: "Não foi possível alterar a senha."
                }
            } else {
                // string() consumes the error stream, so it is read once here and reused below.
                val erroBody = response.errorBody()?.string()

                try {
                    // Tries to read the error body in the same shape as a normal response; Gson
                    // returns null for a null input, which then falls to the status-code message.
                    val erro = Gson().fromJson(erroBody, ResetPasswordResponse::class.java)
                    erro?.mensagem ?: mensagemErroHttp(response.code())
                } catch (e: Exception) {
                    // Error bodies that are not valid JSON for this shape fall back to the
                    // status-code message.
                    mensagemErroHttp(response.code())
                }
            }
        } catch (e: Exception) {
            "Erro de conexão: ${e.message ?: "erro desconhecido"}"
        }
    }

    /**
     * Fallback texts by HTTP status; for example 401 or 503 are not listed and get the generic
     * message.
     */
    private fun mensagemErroHttp(codigo: Int): String {
        return when (codigo) {
            400 -> "Código inválido, expirado ou dados incorretos"
            404 -> "Serviço não encontrado"
            500 -> "Erro interno no servidor"
            else -> "Não foi possível alterar a senha"
        }
    }
}

/**
 * Keeps the form state and chooses a layout by screen type; both layouts render the same
 * AlterarSenhaFormulario wired to the same state and handlers, so a change to one handler set must
 * be repeated in the other.
 */
@Composable
fun ResetPasswordScreen(
    emailInicial: String,
    onAlterarSenha: suspend (email: String, codigo: String, novaSenha: String) -> String?,
    onVoltar: () -> Unit
) {
    // remember reads emailInicial only on first composition, so later changes to that argument do
    // not reset what the user typed.
    var email by remember { mutableStateOf(emailInicial) }
    var codigo by remember { mutableStateOf("") }
    var novaSenha by remember { mutableStateOf("") }
    var confirmarSenha by remember { mutableStateOf("") }
    // The MutableState object is kept in addition to the delegated variable so it can be passed to
    // AlterarSenhaSubmitA, which writes it from a coroutine while the UI reads the same state.
    val mensagemErroEstado = remember { mutableStateOf("") }
    var mensagemErro by mensagemErroEstado
    // Same pattern as the error state: the submitter toggles this flag and the form reads it to
    // disable the button and show progress.
    val processandoEstado = remember { mutableStateOf(false) }
    var processando by processandoEstado

    // Coroutines launched from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // CELULAR gets a single scrolling column; every other type gets the two-column row below.
    val tela = obterTipoTela()

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                "",
                tituloTela = "Alterar Senha",
                onVoltar = onVoltar
            )
        }
    ) { paddingValues ->
        when (tela) {
            // The logo sits above the form in one column; imePadding keeps the fields above the
            // keyboard, and scrolling lets them be reached on short screens.
            TipoTela.CELULAR -> {
                BichoManiaResponsiveContent(
                    paddingValues = paddingValues,
                    maxWidthCelular = 720.dp,
                    maxWidthTablet = 820.dp,
                    maxWidthTabletGrande = 920.dp,
                    paddingHorizontalCelular = 24.dp,
                    paddingHorizontalTablet = 24.dp,
                    paddingHorizontalTabletGrande = 24.dp,
                    paddingTop = 0.dp,
                    paddingBottom = 0.dp
                ) { _ ->
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .imePadding()
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(modifier = Modifier.height(24.dp))

                        Image(
                            painter = painterResource(id = R.drawable.logobichomania),
                            contentDescription = "BichoMania",
                            modifier = Modifier.height(180.dp)
                        )

                        Spacer(modifier = Modifier.height(24.dp))

                        // Phone form, capped at the phone form width.
                        AlterarSenhaFormulario(
                            tipoTela = tela,
                            email = email,
                            codigo = codigo,
                            novaSenha = novaSenha,
                            confirmarSenha = confirmarSenha,
                            mensagemErro = mensagemErro,
                            processando = processando,
                            larguraMaxima = BichoManiaDimens.larguraFormularioCelular,
                            onEmailChange = {
                                email = it
                                mensagemErro = ""
                            },
                            onCodigoChange = { valor ->
                                if (valor.length <= 6 && valor.all { caractere -> caractere.isDigit() }) {
                                    // The new value is kept only if it is at most 6 characters and
                                    // all digits; typing a 7th digit or pasting "12a4" leaves the
                                    // old value, while clearing the field passes because an empty
                                    // string satisfies both checks.
                                    codigo = valor
                                    mensagemErro = ""
                                }
                            },
                            onNovaSenhaChange = {
                                novaSenha = it
                                mensagemErro = ""
                            },
                            onConfirmarSenhaChange = {
                                confirmarSenha = it
                                mensagemErro = ""
                            },
                            onMensagemErroChange = { mensagemErro = it },
                            onAlterarSenha = { emailLimpo, codigoLimpo, senhaLimpa ->
                                scope.launch {
                                    // A fresh submitter is built per click with the
                                    // already-validated values and the shared state objects.
                                    AlterarSenhaSubmitA(onAlterarSenha, emailLimpo, codigoLimpo, senhaLimpa, processandoEstado, mensagemErroEstado)()
                                }
                            },
                            onVoltar = onVoltar
                        )

                        Spacer(modifier = Modifier.height(30.dp))
                    }
                }
            }

            else -> {
                // Gap between the brand column and the card: 48dp on large tablets, 28dp
                // otherwise.
                val espacoColunas = if (tela == TipoTela.TABLET_GRANDE) {
                    48.dp
                } else {
                    28.dp
                }

                BichoManiaResponsiveContent(
                    paddingValues = paddingValues,
                    maxWidthCelular = 720.dp,
                    maxWidthTablet = 1100.dp,
                    maxWidthTabletGrande = 1280.dp,
                    paddingHorizontalCelular = 24.dp,
                    paddingHorizontalTablet = 32.dp,
                    paddingHorizontalTabletGrande = 48.dp,
                    paddingTop = 28.dp,
                    paddingBottom = 28.dp
                ) { _ ->
                    Row(
                        modifier = Modifier
                            .fillMaxSize(),
                        horizontalArrangement = Arrangement.spacedBy(espacoColunas),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weights split the row width: brand 0.9 against card 1.1 on large tablets
                        // (card gets 55%), 0.8 against 1.2 otherwise (card gets 60%), before the
                        // card's own width bounds apply.
                        Column(
                            modifier = Modifier
                                .weight(if (tela == TipoTela.TABLET_GRANDE) 0.9f else 0.8f)
                                .padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The logo is capped in both directions so it does not crowd the card
                            // on wide screens.
                            Image(
                                painter = painterResource(id = R.drawable.logobichomania),
                                contentDescription = "BichoMania",
                                modifier = Modifier
                                    .widthIn(max = if (tela == TipoTela.TABLET_GRANDE) 360.dp else 300.dp)
                                    .heightIn(max = if (tela == TipoTela.TABLET_GRANDE) 280.dp else 230.dp)
                            )

                            Spacer(modifier = Modifier.height(12.dp))

                            Text(
                                text = "BichoMania",
                                color = BichoManiaColors.verdePrincipal,
                                style = BichoManiaTypography.tituloMarca
                            )

                            Text(
                                text = "Defina uma nova senha para sua conta",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = BichoManiaTypography.corpoPequeno
                            )
                        }

                        // The card holds 440dp to 620dp wide whatever share its weight gives it.
                        Card(
                            modifier = Modifier
                                .weight(if (tela == TipoTela.TABLET_GRANDE) 1.1f else 1.2f)
                                .widthIn(min = 440.dp, max = 620.dp),
                            shape = BichoManiaShapes.cardPrincipal,
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surface
                            ),
                            elevation = CardDefaults.cardElevation(
                                defaultElevation = 6.dp
                            )
                        ) {
                            // Only the card content scrolls and gets keyboard padding; the brand
                            // column stays in place.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = paddingCard(tela),
                                        vertical = paddingCard(tela)
                                    )
                                    .imePadding()
                                    .verticalScroll(rememberScrollState())
                            ) {
                                Text(
                                    text = "Alterar senha",
                                    style = BichoManiaTypography.tituloTela
                                )

                                Spacer(modifier = Modifier.height(6.dp))

                                Text(
                                    text = "Informe o código recebido e escolha sua nova senha.",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = BichoManiaTypography.corpoPequeno
                                )

                                Spacer(modifier = Modifier.height(22.dp))

                                // Same wiring as the phone branch; only the maximum width differs.
                                AlterarSenhaFormulario(
                                    tipoTela = tela,
                                    email = email,
                                    codigo = codigo,
                                    novaSenha = novaSenha,
                                    confirmarSenha = confirmarSenha,
                                    mensagemErro = mensagemErro,
                                    processando = processando,
                                    larguraMaxima = BichoManiaDimens.larguraFormularioTabletGrande,
                                    onEmailChange = {
                                        email = it
                                        mensagemErro = ""
                                    },
                                    onCodigoChange = { valor ->
                                        if (valor.length <= 6 && valor.all { caractere -> caractere.isDigit() }) {
                                            // Identical digit and length filter to the phone
                                            // branch.
                                            codigo = valor
                                            mensagemErro = ""
                                        }
                                    },
                                    onNovaSenhaChange = {
                                        novaSenha = it
                                        mensagemErro = ""
                                    },
                                    onConfirmarSenhaChange = {
                                        confirmarSenha = it
                                        mensagemErro = ""
                                    },
                                    onMensagemErroChange = { mensagemErro = it },
                                    onAlterarSenha = { emailLimpo, codigoLimpo, senhaLimpa ->
                                        scope.launch {
                                            // Same submission path as the phone branch.
                                            AlterarSenhaSubmitA(onAlterarSenha, emailLimpo, codigoLimpo, senhaLimpa, processandoEstado, mensagemErroEstado)()
                                        }
                                    },
                                    onVoltar = onVoltar
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stateless form: it draws fields from the values passed in, forwards every edit to the caller,
 * validates on click, and calls onAlterarSenha only when every check passes.
 */
@Composable
fun AlterarSenhaFormulario(
    tipoTela: TipoTela,
    email: String,
    codigo: String,
    novaSenha: String,
    confirmarSenha: String,
    mensagemErro: String,
    processando: Boolean,
    larguraMaxima: Dp,
    onEmailChange: (String) -> Unit,
    onCodigoChange: (String) -> Unit,
    onNovaSenhaChange: (String) -> Unit,
    onConfirmarSenhaChange: (String) -> Unit,
    onMensagemErroChange: (String) -> Unit,
    onAlterarSenha: (email: String, codigo: String, novaSenha: String) -> Unit,
    onVoltar: () -> Unit
) {
    // Field and button heights depend on the screen type.
    val alturaCampo = alturaCampo(tipoTela)
    val alturaBotao = alturaBotao(tipoTela)

    // Takes the available width but never more than larguraMaxima.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = larguraMaxima),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Informe o código de 6 dígitos enviado para seu email e crie uma nova senha.",
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = alturaCampo),
            style = BichoManiaTypography.corpoPequeno
        )

        Spacer(modifier = Modifier.height(20.dp))

        OutlinedTextField(
            value = email,
            onValueChange = onEmailChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = alturaCampo),
            label = { Text("Email") },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email
            ),
            singleLine = true
        )

        Spacer(modifier = Modifier.height(12.dp))

        // The numeric keyboard is only a hint; digit-only input is enforced by the caller's change
        // handler.
        OutlinedTextField(
            value = codigo,
            onValueChange = onCodigoChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = alturaCampo),
            label = { Text("Código") },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
            ),
            singleLine = true
        )

        Spacer(modifier = Modifier.height(12.dp))

        OutlinedTextField(
            value = novaSenha,
            onValueChange = onNovaSenhaChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = alturaCampo),
            label = { Text("Nova senha") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password
            ),
            singleLine = true
        )

        Spacer(modifier = Modifier.height(12.dp))

        OutlinedTextField(
            value = confirmarSenha,
            onValueChange = onConfirmarSenhaChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = alturaCampo),
            label = { Text("Confirmar nova senha") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password
            ),
            singleLine = true
        )

        // An empty or blank message hides the error block entirely.
        if (mensagemErro.isNotBlank()) {
            Spacer(modifier = Modifier.height(12.dp))

            BichoManiaErrorState(
                mensagem = mensagemErro,
                titulo = "Não foi possível alterar a senha"
            )
        }

        Spacer(modifier = Modifier.height(24.dp))

        // While processing, a progress message appears and the button below is disabled and
        // relabelled.
        if (processando) {
            BichoManiaProcessingState(
                mensagem = "Alterando sua senha..."
            )

            Spacer(modifier = Modifier.height(BichoManiaDimens.espacoM))
        }

        // Email and code are trimmed before checking and sending; the passwords are used exactly
        // as typed, so leading or trailing spaces count toward length and must match.
        Button(
            onClick = {
                val emailLimpo = email.trim()
                val codigoLimpo = codigo.trim()

                // Valida os campos na ordem e mostra só o primeiro erro encontrado
                if (emailLimpo.isBlank()) {
                    // Checks run top to bottom and stop at the first failure, so an empty email is
                    // reported before any code or password problem.
                    onMensagemErroChange("Informe o email")
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailLimpo).matches()) {
                    // The whole trimmed string must match Android's email pattern; for example
                    // "nome@" fails.
                    onMensagemErroChange("Informe um email válido")
                } else if (codigoLimpo.length != 6) {
                    // Only length is checked because the screen's handler already keeps the code
                    // digits-only; "12345" fails here.
                    onMensagemErroChange("Informe o código de 6 dígitos")
                } else if (novaSenha.isBlank()) {
                    // The blank check comes before the length check, so six spaces are reported as
                    // missing, not as too short.
                    onMensagemErroChange("Informe a nova senha")
                } else if (novaSenha.length < 6) {
                    // Length counts characters as typed; "abc12" (5) fails and "abc123" (6)
                    // passes.
                    onMensagemErroChange("A nova senha deve ter pelo menos 6 caracteres")
                } else if (confirmarSenha.isBlank()) {
                    onMensagemErroChange("Confirme a nova senha")
                } else if (novaSenha != confirmarSenha) {
                    // Exact, case-sensitive comparison; "Senha1" and "senha1" do not match.
                    onMensagemErroChange("As senhas não conferem")
                } else {
                    // Clears any earlier error before handing off; the submitter also clears it
                    // when it starts.
                    onMensagemErroChange("")
                    // Sends the trimmed email and code with the untrimmed password.
                    onAlterarSenha(emailLimpo, codigoLimpo, novaSenha)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(alturaBotao),
            enabled = !processando
        ) {
            // The label follows the same flag that disables the button.
            Text(
                text = if (processando) "Alterando..." else "Alterar Senha",
                style = BichoManiaTypography.botao
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Going back skips validation and calls the same handler as the top bar.
        TextButton(onClick = onVoltar) {
            Text("Voltar")
        }
    }
}

/**
 * Preview with a fixed email and no-op callbacks.
 */
@Preview(showBackground = true)
@Composable
fun ResetPasswordScreenPreview() {
    BichoManiaTheme {
        // The preview callback returns an empty string, which the submitter treats as success, so
        // no error is ever shown and nothing navigates.
        ResetPasswordScreen(
            emailInicial = "usuario@exemplo.example",
            onAlterarSenha = { _, _, _ -> "" },
            onVoltar = {}
        )
    }
}
