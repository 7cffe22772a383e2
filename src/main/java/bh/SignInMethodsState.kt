/*
 * Has no fields or members, so every instance is alike.
 */
package bh

class SignInMethodsState
