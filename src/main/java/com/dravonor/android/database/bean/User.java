/*
 * A user account as Gson maps it under snake_case keys, holding login credentials, a token,
 * personal and company data, a numeric user type and an exhibitor type string. Only password and
 * source can be changed after parsing; every other field is set by Gson alone.
 */
package com.dravonor.android.database.bean;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("token")
    private String token;
    @SerializedName("nome")
    private String nome;
    @SerializedName("cognome")
    private String cognome;
    @SerializedName("email")
    private String email;
    @SerializedName("telefono")
    private String telefono;
    @SerializedName("azienda")
    private String azienda;
    /**
     * An int, so a missing "tipo_utente" key leaves it 0 rather than null.
     */
    @SerializedName("tipo_utente")
    private int tipoUtente;
    @SerializedName("tipo_espositore")
    private String tipoEspositore;
    @SerializedName("sigla")
    private String sigla;
    @SerializedName("source")
    private String source;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public String getNome() {
        return nome;
    }

    public String getCognome() {
        return cognome;
    }

    public String getEmail() {
        return email;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getAzienda() {
        return azienda;
    }

    public int getTipoUtente() {
        return tipoUtente;
    }

    public String getTipoEspositore() {
        return tipoEspositore;
    }

    public String getSigla() {
        return sigla;
    }

    public String getSource() {
        return source;
    }

    /**
     * Along with setPassword, the only mutator; if the object is serialized with Gson, the values
     * set here go out under "source" and "password".
     */
    public void setSource(String source) {
        this.source = source;
    }
}
