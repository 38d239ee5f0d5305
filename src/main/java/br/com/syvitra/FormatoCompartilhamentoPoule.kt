/*
 * Two share formats for a poule: a PNG image or a PDF document.
 */
package br.com.syvitra

enum class FormatoCompartilhamentoPoule {
    PNG,
    PDF
}
