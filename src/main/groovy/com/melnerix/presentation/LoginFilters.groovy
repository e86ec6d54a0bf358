/*
 * Grails filters that send visitors without a logged-in session away from every edit action, and
 * redirect the site root to the content view page.
 */
package com.melnerix.presentation

class LoginFilters {
    def filters = {
        edit(controller:'edit', action:'*') {
            before = {
                if(session.loggedIn != true) {
                    redirect(controller:'content', action:'view')
                    return false
                }
            }
        }
        firstPage(uri: '/') {
            before = {
                redirect(controller: 'content', action:'view')
                return false
            }
        }
    }
}
