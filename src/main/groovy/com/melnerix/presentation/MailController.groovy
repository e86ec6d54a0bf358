/*
 * Hands the request's from and content parameters to the injected mail service, then returns a
 * fixed UTF-8 XML OK reply.
 */
package com.melnerix.presentation

class MailController {
    
    //Injection du service contactMailService
    def contactMailService
    
    /** 
     * Envoi un mail de contact
     */
    def send = {
        contactMailService.sendContactMail(params.from, params.content)
        render(text: '<xml>OK</xml>', contentType: 'text/xml', encoding: 'UTF-8')
    }
}
