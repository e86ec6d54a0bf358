/*
 * Controller actions that list Content records, load one by contentId for editing, store submitted
 * HTML into it, and end the session; saving and logout both redirect to the listing.
 */
package com.melnerix.presentation

class EditController {

    def index = {
        List pages = Content.list()
        return [pages: pages]
    }
    
    def edit = {
        Content toEdit = Content.findByContentId(params.contentId)
        return [page: toEdit]
     }
     
     
     /**
      * The record is looked up again by contentId from the request, and its contentHTML is
      * replaced by the newContent parameter.
      */
     def editDo = {
         Content toChange = Content.findByContentId(params.contentId)
         toChange.contentHTML = params.newContent
         toChange.save()
         redirect(action:'index')
     }
     
     def logout = {
         session.invalidate()
         redirect(action:'index')
     }
}
