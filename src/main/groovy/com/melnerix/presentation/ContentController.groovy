/*
 * Serves fixed content pages and a simple login that marks the session. Index sends visitors to
 * view with page 'about'; view maps the page parameter to a Content record by id, and loginDo sets
 * session.loggedIn before redirecting to the edit controller.
 */
package com.melnerix.presentation

class ContentController {

    def index = {

        redirect(action:'view', params: [page: 'about'])
    }

    /**
     * Only about, faq, team and contact are recognised; any other or missing page value, for
     * example page=home, falls through to the about record.
     */
    def view = {

        if (params.page == 'about'){

            Content toDisplay = Content.findByContentId('about')
            return [content: toDisplay]
        }
        else if (params.page == 'faq'){

            Content toDisplay = Content.findByContentId('faq')
            return [content: toDisplay]
        }
        else if (params.page == 'team'){

            Content toDisplay = Content.findByContentId('team')
            return [content: toDisplay]
        }
        else if (params.page == 'contact'){

            Content toDisplay = Content.findByContentId('contact')
            return [content: toDisplay]
        }

        Content toDisplay = Content.findByContentId('about')
        return [content: toDisplay]


    }

    def login = {

    }

    def loginDo = {

        if (params.user == "site_admin" && params.pass == System.getProperty("admin.password", "<PASSWORD>")) {
            session.loggedIn = true
            redirect(controller: "edit")
        }
        else {
            // No page parameter is passed, so view's fallback shows the about page.
            redirect (action: "view")
        }
    }
}
