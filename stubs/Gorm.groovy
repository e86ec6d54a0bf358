/*
 * Stand-in for GORM, the data side of the Grails host: gives a domain class the members that the
 * site calls (findBy<Property>, list, save, id), on H2 through groovy.sql.Sql.
 */
import groovy.sql.Sql

import java.lang.reflect.Modifier
import java.sql.Clob
import java.sql.SQLIntegrityConstraintViolationException

class Gorm {
    static void enhance(Class domain, Sql sql) {
        String table = domain.simpleName
        List<String> properties = domain.declaredFields.findAll { !it.synthetic && !Modifier.isStatic(it.modifiers) }*.name
        Map rules = calls(domain.constraints), mapping = calls(domain.mapping)
        String columns = properties.collect {
            "$it ${mapping[it]?.type == 'text' ? 'CLOB' : 'VARCHAR(255)'}${rules[it]?.unique ? ' UNIQUE' : ''}"
        }.join(', ')
        sql.execute("CREATE TABLE IF NOT EXISTS $table (id IDENTITY PRIMARY KEY, $columns)".toString())
        Closure find = { String where, List values ->
            sql.rows("SELECT * FROM $table WHERE $where ORDER BY id".toString(), values).collect { row ->
                def instance = domain.newInstance(id: row.id)
                properties.each { instance[it] = row[it] instanceof Clob ? row[it].characterStream.text : row[it] }
                instance
            }
        }
        domain.metaClass.id = null
        properties.each { p -> domain.metaClass.static."findBy${p.capitalize()}" = { value -> find("$p = ?", [value])[0] } }
        domain.metaClass.static.list = { -> find('TRUE', []) }
        domain.metaClass.save = { ->
            def instance = delegate
            if (properties.any { rules[it]?.blank == false && !instance[it]?.trim() }) return null
            List values = properties.collect { instance[it] }
            try {
                if (instance.id) sql.executeUpdate("UPDATE $table SET ${properties.join(' = ?, ')} = ? WHERE id = ?".toString(), values + instance.id)
                else instance.id = sql.executeInsert("INSERT INTO $table (${properties.join(', ')}) VALUES (${properties.collect { '?' }.join(', ')})".toString(), values)[0][0]
            } catch (SQLIntegrityConstraintViolationException ignored) {
                return null
            }
            instance
        }
    }

    /** Each call in a constraints or mapping closure, by name: its named arguments. */
    private static Map calls(Closure closure) {
        Map calls = [:]
        def recorder = new CallRecorder(onCall: { name, args -> calls[name] = args[0] })
        closure.rehydrate(recorder, recorder, recorder).call()
        calls
    }
}

/** Hands each call made on it to a closure, to read the host's declarative closures. */
class CallRecorder {
    Closure onCall

    def methodMissing(String name, args) { onCall(name, args) }
}
