/*
 * Supplies a Compose preview of ResultadosScreen that needs no backend. Navigation is a no-op. The
 * loader is a remembered suspend function of a period string; it builds two sample
 * ResultadoExtracao records and wraps them in a ResultadoListaResultados. Because both callbacks
 * go through remember, the screen gets the same lambda instances across recompositions.
 */
package br.com.syvitra

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import br.com.syvitra.api.ResultadoExtracao
import br.com.syvitra.api.ResultadoPremio

/**
 * The sample list sits inside the suspend lambda rather than being remembered, so every call of
 * the loader builds it again.
 */
object ComposableSingletonsResultadosActivityKt {
    // Preview content with fixed sample draws; "hoje" returns only the first one
    internal val previewResultados: @Composable () -> Unit = {
        ResultadosScreen(
            "Joana",
            remember { {} },
            remember<suspend (String) -> ResultadoListaResultados> {
                { periodo ->
                    val extracoes = listOf(
                        ResultadoExtracao(
                            19L, 3L, "LOTECE 15:45 - CE", "Loteria dos Sonhos Tarde II", "2026-08-31",
                            "2026-08-31 15:45:00", 1, 0, "Encerrada", 0, emptyList(),
                        ),
                        ResultadoExtracao(
                            10L, 2L, "LOTECE 14:00 - CE", "Loteria dos Sonhos Tarde", "2026-08-28",
                            "2026-08-28 14:00:00", 1, 1, "Apurada", 10,
                            listOf(
                                ResultadoPremio(1L, 1, "6272", "272", "72", 18),
                                ResultadoPremio(2L, 2, "2194", "194", "94", 24),
                                ResultadoPremio(3L, 3, "5311", "311", "11", 3),
                                ResultadoPremio(4L, 4, "7825", "825", "25", 7),
                                ResultadoPremio(5L, 5, "4008", "008", "08", 2),
                                ResultadoPremio(6L, 6, "9637", "637", "37", 10),
                                ResultadoPremio(7L, 7, "1451", "451", "51", 13),
                                ResultadoPremio(8L, 8, "3304", "304", "04", 1),
                                ResultadoPremio(9L, 9, "8719", "719", "19", 5),
                                ResultadoPremio(10L, 10, "2500", "500", "00", 25),
                            ),
                        ),
                    )
                    // The period check is an exact, case-sensitive match on "hoje". For "hoje" the
                    // list holds only the record with id 19, whose status is "Encerrada" and whose
                    // prize list is empty. Any other value, such as "Hoje" or "semana", also
                    // returns id 10, whose status is "Apurada" and which has ten ResultadoPremio
                    // entries. This lets the preview show a draw without prizes and one with
                    // prizes.
                    ResultadoListaResultados(
                        true,
                        resultados = if (periodo == "hoje") listOf(extracoes.first()) else extracoes,
                    )
                }
            },
        )
    }
}
