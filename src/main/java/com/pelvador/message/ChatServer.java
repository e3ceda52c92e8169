package com.pelvador.message;

/**
 * The chat server's connection.
 */
public class ChatServer extends ConnectServer {
}
