package ecommerce.plobalapps.shopify.model.customer

/**
 * Customer of the shop, as sent to the social login API
 */
class Customer(val fbUserId: String, val email: String, val firstName: String, val lastName: String, var password: String = "")
