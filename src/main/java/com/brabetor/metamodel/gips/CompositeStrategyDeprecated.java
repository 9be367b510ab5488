package com.brabetor.metamodel.gips;

/**
 * Cet attribut permet de marquer une epoque deprecated liee a une strategie.
 */
public @interface CompositeStrategyDeprecated {
   /**
    * Free text describing the deprecated period; empty by default.
    */
   String value() default "";
}
