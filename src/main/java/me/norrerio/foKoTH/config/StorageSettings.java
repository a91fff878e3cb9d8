/*
 * Groups the storage type and database connection details into one record value.
 */
package me.norrerio.foKoTH.config;

public record StorageSettings(String type, String host, int port, String database, String username, String password, boolean useSsl) {
}
