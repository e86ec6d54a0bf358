<form method="post" action="/edit/editDo"><input type="hidden" name="contentId" value="${page.contentId}">
<textarea name="newContent">${page.contentHTML.replace('&', '&amp;').replace('<', '&lt;')}</textarea> <button>Save</button></form>
