<% pages.each { %><a href="/edit/edit?contentId=${it.contentId}">${it.contentId}</a><br><% } %><a href="/edit/logout">Logout</a>
