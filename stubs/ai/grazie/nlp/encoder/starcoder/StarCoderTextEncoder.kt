// Stand-in for JetBrains' StarCoder encoder (not published here). The library uses only its class,
// as the anchor from which the StarCoder resources are read off the classpath.
package ai.grazie.nlp.encoder.starcoder

class StarCoderTextEncoder
