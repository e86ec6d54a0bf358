<form method="post" action="/content/loginDo"><input name="user"> <input name="pass" type="password"> <button>Login</button></form>
