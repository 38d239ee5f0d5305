/*
 * Builds the account-creation screen and sends the sign-up request. RegisterActivity hosts
 * RegisterScreen and passes it a suspend callback that calls the register endpoint and turns the
 * outcome into null or an error text. RegisterScreen holds the field, error and processing state
 * above its layout branch, so the phone and tablet layouts share the same values. It hands them to
 * the stateless RegistroFormulario, which validates locally and only then calls back. The screen
 * then launches RegisterScreenRegistrarA in its coroutine scope, which toggles the processing flag
 * around the request and stores any returned error for the form to show.
 */
package br.com.syvitra

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import br.com.syvitra.api.RegisterRequest
import br.com.syvitra.api.RegisterResponse
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.ui.theme.BichoManiaTheme
import com.google.gson.Gson
import android.util.Patterns
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
 * Sets the themed Compose content and nothing else; both the Back action and a successful
 * registration end the activity with finish().
 */
class RegisterActivity : ComponentActivity() {

    /**
     * enableEdgeToEdge lets content draw under the system bars; the Scaffold's paddingValues,
     * passed on to BichoManiaResponsiveContent, carry the space the layout must leave free.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            BichoManiaTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The registration lambda is a suspend function, so it only runs inside a
                    // coroutine the screen launches, and its returned string is what feeds the
                    // error panel.
                    RegisterScreen(
                        onRegistrar = { nome, email, senha ->
                            registrarUsuario(nome, email, senha)
                        },
                        onVoltar = {
                            finish()
                        }
                    )
                }
            }
        }
    }

    // Returns null on success, otherwise the error message to show
    private suspend fun registrarUsuario(nome: String, email: String, senha: String): String? {
        // The outer catch turns any thrown exception, from the call itself or from reading the
        // response, into a connection message, with a fallback text when e.message is null.
        return try {
            // register suspends until the HTTP response arrives; a transport failure surfaces as
            // an exception handled by the outer catch.
            val response = RetrofitClient.api.register(
                RegisterRequest(
                    nome = nome,
                    email = email,
                    senha = senha
                )
            )

            // isSuccessful covers HTTP 2xx only, and a 2xx reply can still report failure through
            // sucesso, so both must hold before the account counts as created.
            if (response.isSuccessful) {
                val body = response.body()
                // A null body, as Retrofit gives for a 204 reply, makes body?.sucesso null, which
                // fails the == true test and falls to the else branch with the generic text.
                if (body?.sucesso == true) {
                    // The server's message is shown when it is not blank, otherwise a fixed
                    // success text.
                    Toast.makeText(
                        this,
                        body.mensagem.ifBlank { "Cadastro realizado com sucesso" },
                        Toast.LENGTH_LONG
                    ).show()

                    // Returning null after finish() tells RegisterScreenRegistrarA there is no
                    // error to display.
                    finish()
                    null
                } else {
                    // A blank or missing server text is replaced by a fixed message, because the
                    // caller ignores blank results and would otherwise show nothing.
                    body?.mensagem?.takeIf { it.isNotBlank() } ?: "Não foi possível realizar o cadastro"
                }
            } else {
                // string() reads the whole error stream, so it is read once here and the text is
                // handed to Gson.
                val erroBody = response.errorBody()?.string()

                // A null, unparsable or message-less error body falls back to the generic message.
                try {
                    // The error body is parsed with the same RegisterResponse shape as a success
                    // body, so an error JSON such as {"mensagem":"x"} yields "x".
                    Gson().fromJson(erroBody, RegisterResponse::class.java)?.mensagem?.takeIf { it.isNotBlank() }
                        ?: "Erro ao cadastrar usuário"
                } catch (e: Exception) {
                    "Erro ao cadastrar usuário"
                }
            }
        } catch (e: Exception) {
            "Erro de conexão: ${e.message ?: "erro desconhecido"}"
        }
    }
}

/**
 * Stateful screen: it keeps the four inputs, the error text and the processing flag in remember,
 * so they survive recomposition but start empty again when the composable re-enters composition.
 * obterTipoTela picks the layout: phones get a single scrolling column, other sizes a two-pane
 * row.
 */
@Composable
fun RegisterScreen(
    onRegistrar: suspend (nome: String, email: String, senha: String) -> String?,
    onVoltar: () -> Unit
) {
    // Inputs are kept exactly as typed; trimming happens only when the form is submitted.
    var nome by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }
    var confirmarSenha by remember { mutableStateOf("") }
    // The error and processing states are kept as MutableState objects as well as delegated vars,
    // because RegisterScreenRegistrarA must write them after the request suspends; the delegates
    // read and write those same objects.
    val mensagemErroEstado = remember { mutableStateOf("") }
    var mensagemErro by mensagemErroEstado
    val processandoEstado = remember { mutableStateOf(false) }
    var processando by processandoEstado
    // The scope is tied to this composable, so a launched request is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // tipoTela is read during composition, so a size change that alters it swaps layouts while
    // keeping the values remembered above.
    val tipoTela = obterTipoTela()

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                "",
                tituloTela = "Criar Conta",
                onVoltar = onVoltar
            )
        }
    ) { paddingValues ->

        if (tipoTela == TipoTela.CELULAR) {
            // Phone layout: the logo is stacked above the form in one column, and imePadding
            // before verticalScroll shrinks the scroll area by the keyboard height so the lower
            // fields can still be scrolled into view while typing.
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
                    Spacer(modifier = Modifier.height(20.dp))

                    Image(
                        painter = painterResource(id = R.drawable.logobichomania),
                        contentDescription = "BichoMania",
                        modifier = Modifier.height(180.dp)
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    // Every field callback also clears mensagemErro, so the error from the last
                    // attempt disappears as soon as the user edits any field.
                    RegistroFormulario(
                        tipoTela = tipoTela,
                        nome = nome,
                        onNomeChange = {
                            nome = it
                            mensagemErro = ""
                        },
                        email = email,
                        onEmailChange = {
                            email = it
                            mensagemErro = ""
                        },
                        senha = senha,
                        onSenhaChange = {
                            senha = it
                            mensagemErro = ""
                        },
                        confirmarSenha = confirmarSenha,
                        onConfirmarSenhaChange = {
                            confirmarSenha = it
                            mensagemErro = ""
                        },
                        mensagemErro = mensagemErro,
                        onMensagemErroChange = { mensagemErro = it },
                        processando = processando,
                        onRegistrar = { nomeLimpo, emailLimpo, senhaLimpa ->
                            // Registra em segundo plano e mostra o erro devolvido, se houver
                            scope.launch {
                                // The helper receives the state objects themselves, so its writes
                                // reach this screen even though it finishes long after the click
                                // handler has returned.
                                RegisterScreenRegistrarA(onRegistrar, nomeLimpo, emailLimpo, senhaLimpa, processandoEstado, mensagemErroEstado)
                            }
                        },
                        onVoltar = onVoltar,
                        larguraMaxima = BichoManiaDimens.larguraFormularioCelular
                    )

                    Spacer(modifier = Modifier.height(30.dp))
                }
            }

            // return@Scaffold ends the content lambda here, so the two-pane layout below is built
            // only for non-phone sizes.
            return@Scaffold
        }

        // Two-pane layout for both tablet sizes: a branding column on the left and the form card
        // on the right.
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
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(
                    if (tipoTela == TipoTela.TABLET_GRANDE) 48.dp else 28.dp
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weights split the row's width left after spacing. On TABLET_GRANDE, 0.9 against
                // the card's 1.1 gives this column 45%; otherwise 0.8 against 1.2 gives 40%.
                // Example: a 1000 dp row with 28 dp spacing leaves 972 dp, so this column gets
                // 388.8 dp and the card 583.2 dp.
                Column(
                    modifier = Modifier
                        .weight(
                            if (tipoTela == TipoTela.TABLET_GRANDE) 0.9f else 0.8f
                        )
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The logo has only maximum sizes, larger on TABLET_GRANDE, so it can shrink
                    // when the column is narrow.
                    Image(
                        painter = painterResource(id = R.drawable.logobichomania),
                        contentDescription = "BichoMania",
                        modifier = Modifier
                            .widthIn(
                                max = if (tipoTela == TipoTela.TABLET_GRANDE) 360.dp else 300.dp
                            )
                            .heightIn(
                                max = if (tipoTela == TipoTela.TABLET_GRANDE) 280.dp else 230.dp
                            )
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    Text(
                        text = "BichoMania",
                        color = BichoManiaColors.verdePrincipal,
                        style = BichoManiaTypography.tituloMarca
                    )

                    Text(
                        text = "Crie sua conta para começar",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = BichoManiaTypography.corpoPequeno
                    )
                }

                // The card takes the larger weight share. widthIn sets bounds of 440 to 620 dp
                // alongside that share.
                Card(
                    modifier = Modifier
                        .weight(
                            if (tipoTela == TipoTela.TABLET_GRANDE) 1.1f else 1.2f
                        )
                        .widthIn(
                            min = 440.dp,
                            max = 620.dp
                        ),
                    shape = BichoManiaShapes.cardPrincipal,
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    ),
                    elevation = CardDefaults.cardElevation(
                        defaultElevation = 6.dp
                    )
                ) {
                    // The card content scrolls and takes imePadding, so fields near the bottom
                    // stay reachable when the keyboard opens.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = tipoTela.paddingCard(),
                                vertical = tipoTela.paddingCard()
                            )
                            .imePadding()
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The heading and subtitle appear only in the card; the phone layout shows
                        // just the logo above the form.
                        Text(
                            text = "Criar sua conta",
                            style = BichoManiaTypography.tituloTela
                        )

                        Spacer(modifier = Modifier.height(6.dp))

                        Text(
                            text = "Preencha seus dados abaixo.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = BichoManiaTypography.corpoPequeno
                        )

                        Spacer(modifier = Modifier.height(22.dp))

                        // The wiring is the same as in the phone branch, but the form width uses
                        // larguraFormularioTabletGrande for both tablet sizes.
                        RegistroFormulario(
                            tipoTela = tipoTela,
                            nome = nome,
                            onNomeChange = {
                                nome = it
                                mensagemErro = ""
                            },
                            email = email,
                            onEmailChange = {
                                email = it
                                mensagemErro = ""
                            },
                            senha = senha,
                            onSenhaChange = {
                                senha = it
                                mensagemErro = ""
                            },
                            confirmarSenha = confirmarSenha,
                            onConfirmarSenhaChange = {
                                confirmarSenha = it
                                mensagemErro = ""
                            },
                            mensagemErro = mensagemErro,
                            onMensagemErroChange = { mensagemErro = it },
                            processando = processando,
                            onRegistrar = { nomeLimpo, emailLimpo, senhaLimpa ->
                                // Registra em segundo plano e mostra o erro devolvido, se houver
                                scope.launch {
                                    // Both layouts launch the same helper with the same state
                                    // objects, so a request started before a layout switch still
                                    // updates the form shown afterwards.
                                    RegisterScreenRegistrarA(onRegistrar, nomeLimpo, emailLimpo, senhaLimpa, processandoEstado, mensagemErroEstado)
                                }
                            },
                            onVoltar = onVoltar,
                            larguraMaxima = BichoManiaDimens.larguraFormularioTabletGrande
                        )
                    }
                }
            }
        }
    }
}

/**
 * Stateless form: it shows the values it is given and reports edits and submit through callbacks,
 * leaving all state to the caller. alturaCampo and alturaBotao choose the field and button heights
 * for the screen type.
 */
@Composable
fun RegistroFormulario(
    tipoTela: TipoTela,
    nome: String,
    email: String,
    senha: String,
    confirmarSenha: String,
    mensagemErro: String,
    processando: Boolean,
    larguraMaxima: Dp,
    onNomeChange: (String) -> Unit,
    onEmailChange: (String) -> Unit,
    onSenhaChange: (String) -> Unit,
    onConfirmarSenhaChange: (String) -> Unit,
    onMensagemErroChange: (String) -> Unit,
    onRegistrar: (String, String, String) -> Unit,
    onVoltar: () -> Unit
) {
    val alturaCampoAtual = alturaCampo(tipoTela)
    val alturaBotaoAtual = alturaBotao(tipoTela)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = larguraMaxima),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each keystroke goes straight to the caller's callback. heightIn gives the field a
        // minimum height from alturaCampo and still lets it grow.
        OutlinedTextField(
            value = nome,
            onValueChange = onNomeChange,
            label = { Text(text = "Nome") },
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = alturaCampoAtual),
        )

        Spacer(modifier = Modifier.height(12.dp))

        OutlinedTextField(
            value = email,
            onValueChange = onEmailChange,
            label = { Text(text = "Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email
            ),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = alturaCampoAtual),
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Both password fields mask their text on screen and ask for the password keyboard; the
        // value passed to the callbacks is the plain text.
        OutlinedTextField(
            value = senha,
            onValueChange = onSenhaChange,
            label = { Text(text = "Senha") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password
            ),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = alturaCampoAtual),
        )

        Spacer(modifier = Modifier.height(12.dp))

        OutlinedTextField(
            value = confirmarSenha,
            onValueChange = onConfirmarSenhaChange,
            label = { Text(text = "Confirmar senha") },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password
            ),
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = alturaCampoAtual),
        )

        // The error panel is added only when there is text, so setting mensagemErro to an empty
        // string removes it.
        if (mensagemErro.isNotEmpty()) {
            Spacer(modifier = Modifier.height(12.dp))

            BichoManiaErrorState(
                mensagem = mensagemErro,
                titulo = "Não foi possível criar a conta"
            )
        }

        Spacer(modifier = Modifier.height(24.dp))

        // While processando is true, a progress block appears above the button, the button is
        // disabled and its label changes. A second submit cannot start until the helper resets the
        // flag.
        if (processando) {
            BichoManiaProcessingState(
                mensagem = "Criando sua conta..."
            )

            Spacer(
                modifier = Modifier.height(
                    BichoManiaDimens.espacoM
                )
            )
        }

        // The checks run in the order below, and only the first one that fails sets its message.
        Button(
            onClick = {
                val nomeLimpo = nome.trim()
                val emailLimpo = email.trim()

                when {
                    // Name and email are checked after trim, so "  " counts as blank and " Ana "
                    // is sent as "Ana".
                    nomeLimpo.isBlank() -> {
                        onMensagemErroChange("Informe o nome")
                    }

                    emailLimpo.isBlank() -> {
                        onMensagemErroChange("Informe o email")
                    }

                    // Android's Patterns.EMAIL_ADDRESS must match the whole trimmed email; for
                    // example "ana@" fails here.
                    !Patterns.EMAIL_ADDRESS
                        .matcher(emailLimpo)
                        .matches() -> {
                        onMensagemErroChange("Informe um email válido")
                    }

                    // The password is never trimmed. An all-space input is rejected as blank, but
                    // spaces inside a non-blank password count toward its length and are sent as
                    // typed.
                    senha.isBlank() -> {
                        onMensagemErroChange("Informe a senha")
                    }

                    // Example: "abc12" has length 5 and stops here, while "abc123" passes this
                    // check.
                    senha.length < 6 -> {
                        onMensagemErroChange(
                            "A senha deve ter pelo menos 6 caracteres"
                        )
                    }

                    confirmarSenha.isBlank() -> {
                        onMensagemErroChange("Confirme a senha")
                    }

                    // The comparison is exact and case-sensitive, made on the untrimmed strings.
                    senha != confirmarSenha -> {
                        onMensagemErroChange("As senhas não conferem")
                    }

                    else -> {
                        // The message is cleared before calling back, so no old error stays on
                        // screen while the request runs.
                        onMensagemErroChange("")
                        onRegistrar(
                            nomeLimpo,
                            emailLimpo,
                            senha
                        )
                    }
                }
            },
            enabled = !processando,
            modifier = Modifier
                .fillMaxWidth()
                .height(alturaBotaoAtual)
        ) {
            Text(
                text = if (processando) "Registrando..." else "Registrar",
                style = BichoManiaTypography.botao
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Voltar calls onVoltar directly; in RegisterActivity that finishes the activity.
        TextButton(onClick = onVoltar) {
            Text(text = "Voltar")
        }
    }
}

/**
 * The preview callback always returns null, so submitting a valid form shows the processing state
 * briefly and then no error.
 */
@Preview(showBackground = true)
@Composable
fun RegisterScreenPreview() {
    BichoManiaTheme {
        RegisterScreen(
            onRegistrar = { _, _, _ -> null },
            onVoltar = {}
        )
    }
}
