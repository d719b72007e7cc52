/* Stand-in for the Google Play Billing Library: see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams
{
	List<Product> m_products;

	public static final class Product
	{
		String m_strProductId;

		public static final class Builder
		{
			private final Product m_product = new Product();

			public Builder setProductId( String strProductId )
			{
				m_product.m_strProductId = strProductId;
				return this;
			}

			public Builder setProductType( String strProductType )
			{
				return this;
			}

			public Product build()
			{
				return m_product;
			}
		}

		public static Builder newBuilder()
		{
			return new Builder();
		}
	}

	public static final class Builder
	{
		private final QueryProductDetailsParams m_params = new QueryProductDetailsParams();

		public Builder setProductList( List<Product> products )
		{
			m_params.m_products = products;
			return this;
		}

		public QueryProductDetailsParams build()
		{
			return m_params;
		}
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}
}
