/*
 * Stores an HTML fragment under a unique, non-blank contentId, with the HTML mapped to a text
 * column.
 */
package com.melnerix.presentation

class Content {
	String contentId
	String contentHTML
	
	static constraints = {
		contentId(blank:false, unique:true)
	}
	
	static mapping = {
		contentHTML type: 'text'
	}
	
	@Override
	String toString() {
		"com.melnerix.presentation.Content : ${id}"
	}
}
